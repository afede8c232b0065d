/*
 * A waiting dialog that shows an animated image from a raw resource, with a white close icon in
 * the shared close header.
 */
package com.jaldedex.ringtone.maker.dialog

import com.bumptech.glide.b
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.base.BaseCommonCloseDialog
import com.jaldedex.ringtone.maker.databinding.DialogWaitingBinding

class WaitingDialog : BaseCommonCloseDialog<DialogWaitingBinding>(){
    override fun initViews() {
        super.initViews()
        getCloseBinding()?.ivClose?.setImageResource(R.mipmap.icon_x_white)
        // The image is loaded only when both the dialog context and the content's image view
        // exist. If either is null, the dialog shows without it.
        getDialogContext()?.let {
            getContentBinding()?.ivWaiting?.let { imageView ->
                // Load the animated waiting image
                b.t(it).k().y0(R.raw.converting).w0(imageView)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_waiting
    }

    companion object Factory{
        fun newInstance():WaitingDialog = WaitingDialog()
    }
}
