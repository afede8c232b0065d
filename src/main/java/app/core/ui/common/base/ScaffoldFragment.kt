/*
 * Base dialog fragment that inflates a data-binding layout, keeps its root view for reuse, sizes
 * its window on every start and shows itself even after state may be lost. onCreate applies a
 * no-title style, onCreateView inflates the layout from getLayoutId once, binds it to this
 * fragment's lifecycle and calls initView, and onStart applies the default centered window. show
 * does nothing once the fragment manager has saved state; otherwise it commits the add allowing
 * state loss. EventBus unregistration on destroy relies on subclasses setting registered after
 * they register.
 */
package app.core.ui.common.base

import app.ad.DisplayUtils

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.jaldedex.ringtone.maker.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import org.greenrobot.eventbus.EventBus

abstract class ScaffoldFragment<T : ViewDataBinding> : androidx.fragment.app.DialogFragment() {
    val TAG = "【${this.javaClass.simpleName}】"
    var views: T? = null
        private set
    /**
     * Root of the first inflated binding, reused by later onCreateView calls so initView and the
     * binding setup run only once per instance.
     */
    var frameView: View? = null

    private var context: Context? = null
    val attachedContext: Context? get() = context

    open var resultListener: DialogResultListener? = null

    /**
     * Subclasses set this to true after registering with EventBus; unregisterEventBus only
     * unregisters while it is true and then resets it.
     */
    var registered = false

    abstract fun getLayoutId(): Int

    open fun clearViewCache() = Unit

    open fun initView() {
        Log.d(TAG, "============initView============")
    }

    fun applyWindowOnStart() {
        applyDefaultWindow()
    }

    /**
     * A null manager counts as saved, so show returns without adding the fragment.
     */
    fun isStateSaved(manager: FragmentManager?): Boolean = manager?.isStateSaved ?: true
    fun setDialogStyle() {
        setStyle(STYLE_NO_TITLE, R.style.ScaffoldDialog)
    }
    fun setWindowLayout(
        gravity: Int,
        horizontalMargin: Int,
        verticalMargin:Int,
        animation:Int) {
        val dialog = this.dialog
       val attributes= dialog?.window?.attributes

        attributes?.gravity = gravity

        // With a nonzero margin the width is the screen width minus both sides, e.g. 1080 px
        // screen and 120 px margin gives 840 px; zero fills the parent.
        val width = if(horizontalMargin!=0) DisplayUtils.getScreenWidth(context) - horizontalMargin*2 else ViewGroup.LayoutParams.MATCH_PARENT
        val screenHeight = DisplayUtils.getScreenHeight(context)
        // -1 gives the full screen height, another nonzero margin trims top and bottom, and zero
        // leaves the height wrapping content.
        val height = when {
            verticalMargin == -1 -> screenHeight
            verticalMargin != 0 -> screenHeight - verticalMargin*2
            else -> ViewGroup.LayoutParams.WRAP_CONTENT
        }
        attributes?.width = width
        attributes?.height = height
        // -1 keeps the window's current animation.
        if(animation!=-1){
            attributes?.windowAnimations = animation
        }

        // Clearing the decor view's padding lets the computed width and height apply to the
        // content without the window's default inset.
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
            this.dialog?.window?.attributes = attributes

    }

    fun showIn(activity: FragmentActivity) {
        try {
            // No dialog yet means the fragment was never shown, so it is added through the
            // activity's manager; an existing hidden dialog is shown again. Any exception is
            // swallowed.
            if (dialog == null) {
                show(activity.supportFragmentManager, this::class.java.simpleName)
            } else if (dialog?.isShowing == false) {
                dialog?.show()
            }
        } catch (e: Exception) {
            // ignored
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.d(TAG, "============onActivityCreated============")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
       this.context =context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "============onCreate============")
        setDialogStyle()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "============onCreateView============")
        preInit()
        // Only the first call inflates; later calls hand back the cached root.
        if (frameView == null) {
            views = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
            views?.lifecycleOwner = this
            frameView = views?.root

            initView()
        }
        // A reused root may still sit in its old parent, and a view with a parent cannot be added
        // again, so it is detached first.
        frameView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        return frameView
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "============onDestroy============")
        // Unregisters only if a subclass marked itself registered.
        unregisterEventBus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(TAG, "============onDestroyView============")
    }

    override fun onDetach() {
        super.onDetach()
        Log.d(TAG, "============onDetach============")
    }

    override fun onStart() {
        super.onStart()
        applyWindowOnStart()
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "============onStop============")
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        Log.d(TAG, "============onViewStateRestored============")
    }

    override fun show(fm: FragmentManager, tag: String?) {
        if (isStateSaved(fm)) return
        try {
            // The transaction below bypasses DialogFragment.show, so the dismissed and shown-by-me
            // flags that show would set are set here by reflection; a missing or inaccessible
            // field is only logged.
            DialogFragment::class.java
                .getDeclaredField("mDismissed").apply { isAccessible = true }
                .set(this, false)
            DialogFragment::class.java
                .getDeclaredField("mShownByMe").apply { isAccessible = true }
                .set(this, true)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        // Committing allowing state loss avoids the exception a plain commit throws after state is
        // saved.
        fm.beginTransaction().apply {
            add(this@ScaffoldFragment, tag)
            commitAllowingStateLoss()
        }
    }

    fun dismissSafely() {
        dismissAllowingStateLoss()
    }

    /**
     * Centered window, 40 dp margin on each side, height wrapping content, animation unchanged.
     */
    fun applyDefaultWindow() = setWindowLayout(
        Gravity.CENTER,
        QMUIDisplayHelper.dp2px(context, 40),
        0,
        -1)

    fun unregisterEventBus() {
        if (registered) {
            EventBus.getDefault().unregister(this)
            registered = false
        }
    }

    fun preInit() = Unit

    interface DialogResultListener {
        fun onResult(dialog: ScaffoldFragment<*>, result: Any?)
    }

}
