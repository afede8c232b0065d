/*
 * A delete-confirmation dialog whose confirm button reports the click to the base class's
 * view-click listener and then dismisses itself.
 */
package com.jaldedex.ringtone.maker.dialog

import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.base.BaseCommonCloseDialog
import com.jaldedex.ringtone.maker.databinding.DialogConfirmDeleteBinding

class ConfirmDeleteDialog : BaseCommonCloseDialog<DialogConfirmDeleteBinding>() {
    override fun initViews() {
        super.initViews()
        getCloseBinding()?.ivClose?.setImageResource(R.mipmap.icon_close_gry)
        // The listener runs before closeDialog, so it receives the tapped view before the dialog
        // is dismissed. With no listener set, the tap just closes the dialog.
        getContentBinding()?.tvConfirm?.setOnClickListener{
            getViewClickListener()?.onViewClick(it)
            closeDialog()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.dialog_confirm_delete

    companion object Factory{
        fun newInstance():ConfirmDeleteDialog = ConfirmDeleteDialog()
    }
}
