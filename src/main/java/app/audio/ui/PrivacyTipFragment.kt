/*
 * A dialog fragment built on ContentDialogFragment that inflates dialog_confirm_delete. When the
 * content is ready, it sets the left image to a close icon and makes the title act as the confirm
 * control. A click on the title passes the view to listener and then closes the fragment through
 * dismissSafely.
 */
package app.audio.ui

import android.view.View
import com.jaldedex.ringtone.maker.R
import screens.common.base.dialog.content.ContentDialogFragment
import app.databinding.ui.list.binding.TitleBinding

/**
 * VIP tip fragment; clicking the title forwards the click to the view click listener and dismisses.
 */
class PrivacyTipFragment : ContentDialogFragment<TitleBinding>() {

    companion object Factory {
        fun newInstance(): PrivacyTipFragment {
            return PrivacyTipFragment()
        }
    }

    override fun provideLayoutId(): Int {
        return R.layout.dialog_confirm_delete
    }

    private fun onConfirmClick(view: View) {
        listener?.onViewClick(view)
        dismissSafely()
    }

    override fun onContentReady() {
        super.onContentReady()
        views?.imageLeft?.setImageResource(R.mipmap.icon_close_gry)
        // The safe calls mean the click handler is not attached when binding or its title is null.
        binding?.title?.setOnClickListener { onConfirmClick(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
