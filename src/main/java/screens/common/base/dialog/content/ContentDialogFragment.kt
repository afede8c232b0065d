/*
 * Base fragment that inflates a data-binding layout chosen by the subclass and places it inside a
 * shared close-button layout. initView inflates provideLayoutId, makes this fragment its lifecycle
 * owner, gives it full width and content height, and adds it to the relativeLayout from views.
 * Once the activity is created, onRootViewReady runs and then onContentReady. viewCache is cleared
 * when the view is destroyed.
 */
package screens.common.base.dialog.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.databinding.ViewDataBinding
import androidx.databinding.DataBindingUtil
import app.core.ui.common.base.ScaffoldFragment
import app.databinding.ui.list.binding.MainLayoutBinding
import com.jaldedex.ringtone.maker.R

abstract class ContentDialogFragment<VB : ViewDataBinding> : ScaffoldFragment<MainLayoutBinding>() {

    var binding: VB? = null
    var rootView: View? = null
    var listener: OnViewClickListener? = null
        /**
         * Outside code can set the listener only through setOnViewClickListener.
         */
        private set
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun setOnViewClickListener(listener: OnViewClickListener) {
        this.listener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_common_close

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onRootViewReady(rootView)
        onContentReady()
    }

    override fun initView() {
        super.initView()

        // Inflated with no parent and attachToRoot false, so the layout params are set by hand
        // below and the view is added explicitly.
        binding = DataBindingUtil.inflate(LayoutInflater.from(activity), provideLayoutId(), null, false)
        binding?.lifecycleOwner = this
        rootView = binding?.root

        rootView?.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        views?.relativeLayout?.addView(rootView)
        views?.imageLeft?.setOnClickListener {
            if (isBackEnabled()) {
                dismissSafely()
            }
            // Runs whether or not the dismiss happened, always passing a null result.
            this.resultListener?.onResult(this, null)
        }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    // Abstract
    abstract fun provideLayoutId(): Int

    open fun onRootViewReady(rootView: View?) {}

    open fun onContentReady() {}

    open fun isBackEnabled(): Boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    interface OnViewClickListener {
        fun onViewClick(view: View)
    }
}
