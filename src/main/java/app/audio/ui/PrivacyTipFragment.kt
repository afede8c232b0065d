package app.audio.ui

import android.view.View
import app.audio.ui.list.base.BaseBindingFragment
import app.databinding.ui.list.binding.TitleBinding

/**
 * VIP tip fragment; clicking the title forwards the click to the view click listener and dismisses.
 */
class PrivacyTipFragment : BaseBindingFragment<TitleBinding>() {

    companion object Factory {
        fun newInstance(): PrivacyTipFragment {
            return PrivacyTipFragment()
        }
    }

    override fun provideLayoutId(): Int {
        return 2131427395
    }

    private fun onConfirmClick(view: View) {
        // The click is forwarded before dismissing; with no listener the fragment only dismisses.
        viewClickListener()?.onViewClick(view)
        dismissSafely()
    }

    override fun onContentReady() {
        super.onContentReady()
        mainBinding()?.imageLeft?.setImageResource(2131558435)
        titleBinding()?.title?.setOnClickListener { onConfirmClick(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
