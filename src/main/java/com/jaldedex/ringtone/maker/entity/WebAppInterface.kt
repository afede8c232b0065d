package com.jaldedex.ringtone.maker.entity

import android.content.Context
import android.webkit.JavascriptInterface
import app.audio.ui.TipsDialog
import com.jaldedex.ringtone.maker.loginAndVip.ui.H5PayActivity
import org.jetbrains.anko.runOnUiThread

class WebAppInterface(val context: Context) {

    private var progressLoadingDialog: TipsDialog? = null

    /**
     * 显示加载中对话框
     */
    private fun showLoadingDialog(
        tipMessage: String = "加载中",
        isCancelable: Boolean = false
    ) {
        // Dialogs must be created and shown on the UI thread, so the work is posted there. One
        // still showing is dismissed before it is replaced.
        context.runOnUiThread {
            progressLoadingDialog?.dismiss()
            progressLoadingDialog = TipsDialog(context, tipMessage, isCancelable)
            progressLoadingDialog?.show()
        }
    }

    /**
     * 隐藏加载中对话框
     */
    fun hideLoadingDialog() {
        context.runOnUiThread {
            progressLoadingDialog?.dismiss()
        }
    }

    /**
     * WebView calls this off the main thread.
     */
    @JavascriptInterface
    fun showH5Loading() {
        showLoadingDialog()
        // Set at once, before the posted dialog has necessarily appeared.
        H5PayActivity.showLoading = true
    }

}
