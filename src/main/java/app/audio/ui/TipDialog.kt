/*
 * Non-cancelable tip dialog with a caller-supplied message, button text and button background. The
 * positive button reports a click to the event callback with code 1 and the dialog itself, and
 * leaves dismissal to the caller.
 */
package app.audio.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Checkable
import android.widget.TextView
import app.core.ui.common.util.click.getLastClickTime
import app.core.ui.common.util.click.setLastClickTime
import com.jaldedex.ringtone.maker.R

class TipDialog(
    context: Context,
    private val backgroundRes: Int,
    private val tipContent: String,
    private val buttonText: String,
    private val event: (msgWhat: Int, tipDialog: Dialog) -> Unit
) : Dialog(context, R.style.DialogTheme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tip)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tvMsg).text = tipContent
        findViewById<TextView>(R.id.tvPositive).text = buttonText
        findViewById<TextView>(R.id.tvPositive).setBackgroundResource(backgroundRes)
        val tvPositive = findViewById<TextView>(R.id.tvPositive)
        // Ignores repeated clicks within 200 ms
        tvPositive.setOnClickListener {
            val now = System.currentTimeMillis()
            // A click passes only if more than 200 ms have passed since the stored time, so clicks
            // at 1000 and 1150 fire once; a Checkable view always passes.
            if (now - tvPositive.getLastClickTime() > 200L
                    || tvPositive is Checkable) {
                // The time is stored before the event is invoked, so the next click is measured
                // from this one.
                tvPositive.setLastClickTime(now)
                event.invoke(1, this)
            }
        }
    }
}
