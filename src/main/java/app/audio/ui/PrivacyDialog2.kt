/*
 * Shows a modal dialog that asks the user to accept a purchase agreement before opening VIP.
 * onCreate inflates the layout, sizes the window, turns off every form of cancellation and then
 * wires the agreement text and both buttons. The agreement link opens PrivacyActivity with
 * argument 2. The open-VIP button calls the optional listener and then dismisses, so with a null
 * listener it only closes the dialog.
 */
package app.audio.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.activity.PrivacyActivity
import com.jaldedex.ringtone.maker.util.SpanUtils

/**
 * [Dialog] prompting users to agree to the purchase agreement and open VIP.
 */
class PrivacyDialog2(
    context: Context,
    private val listener: OnOpenVipListener?
) : Dialog(context, R.style.DialogTheme) {

    companion object Launcher {
        fun show2(context: Context, listener: OnOpenVipListener?) {
            PrivacyDialog2(context, listener).show()
        }
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onOpenVipClick(view: View) {
        // The listener is notified before dismiss, so its callback runs while the dialog is still
        // showing.
        listener?.onOpenVip()
        dismiss()
    }

    // Sets the dialog width to 75% of the display width.
    private fun adjustWidth() {
        val display: Display? = window?.windowManager?.defaultDisplay
        val params: WindowManager.LayoutParams? = window?.attributes
        val size = android.graphics.Point()
        if (display != null) {
            display.getSize(size)
        }
        if (params != null) {
            // For a display 1080 pixels wide this gives (1080 * 0.75).toInt() = 810 pixels.
            params.width = (size.x * 0.75).toInt()
        }
        // Writing the attributes back to the window is what makes it apply the new width.
        window?.attributes = params
    }

    private fun setupAgreement() {
        val spanUtils = SpanUtils()
        spanUtils.append("我已阅读并同意")
        spanUtils.append("《购买协议》")
        spanUtils.setForegroundColor(ContextCompat.getColor(context, R.color.c_privacy_link))
        spanUtils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.launch(context, 2)
            }

            // This replaces the default link colour with c_privacy_link and keeps the underline,
            // so the link looks the same whatever the theme's link colour is.
            override fun updateDrawState(ds: android.text.TextPaint) {
                ds.color = ContextCompat.getColor(context, R.color.c_privacy_link)
                ds.isUnderlineText = true
            }
        })
        findViewById<TextView>(R.id.tvContent)!!.text = spanUtils.create()
        // Without LinkMovementMethod the TextView does not send touches to the ClickableSpan, and
        // the agreement link would not respond.
        findViewById<TextView>(R.id.tvContent)!!.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight hides the tint that would otherwise cover the span while it is
        // pressed.
        findViewById<TextView>(R.id.tvContent)!!.highlightColor = Color.TRANSPARENT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vip_agreement)
        adjustWidth()
        // Together with setCancelable(false), this stops outside touches and the back key from
        // closing the dialog, so only the two buttons can close it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setupViews()
    }

    private fun setupViews() {
        setupAgreement()
        findViewById<View>(R.id.tvCancel).setOnClickListener { onCancelClick(it) }
        findViewById<View>(R.id.tvOpenVip).setOnClickListener { onOpenVipClick(it) }
    }

    interface OnOpenVipListener {
        fun onOpenVip()
    }
}
