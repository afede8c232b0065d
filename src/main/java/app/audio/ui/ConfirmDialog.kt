/*
 * A modal two-button confirmation dialog whose title, message, button labels, text colours and
 * button backgrounds all come from the caller. The companion show builds an instance and shows it
 * in one call. onCreate then inflates the layout, sizes the window and turns off back-press and
 * outside-touch cancelling. Last, it binds each view. Each button calls the optional listener and
 * then dismisses the dialog, so the listener runs while the dialog is still showing.
 */
package app.audio.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.R.color

class ConfirmDialog(
    context: Context,
    private val title: String,
    private val content: String,
    private val leftText: String,
    private val leftTextColor: Int,
    private val leftBackground: Int,
    private val rightText: String,
    private val rightTextColor: Int,
    private val rightBackground: Int,
    private val listener: ConfirmListener?
) : Dialog(context, R.style.DialogTheme) {

    companion object {
        /**
         * The listener has no default, so every caller must pass it, even as null. Because it sits
         * before rightBackground, a caller that sets rightBackground must name that argument. The
         * colour arguments are colour resource ids, not ARGB values, because bindViews passes them
         * through ContextCompat.getColor.
         */
        fun show(
            context: Context,
            title: String = "提示",
            content: String,
            leftText: String = "取消",
            leftTextColor: Int = color.black,
            leftBackground: Int = R.drawable.shape_a9a9a9_2,
            rightText: String = "确认",
            rightTextColor: Int = color.black,
            listener: ConfirmListener?,
            rightBackground: Int = R.drawable.shape_ffc328_2
        ) {
            ConfirmDialog(
                context, title, content,
                leftText, leftTextColor, leftBackground,
                rightText, rightTextColor, rightBackground,
                listener
            ).show()
        }
    }

    interface ConfirmListener {
        fun onLeftClick(dialog: ConfirmDialog)
        fun onRightClick(dialog: ConfirmDialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm)
        setWindowWidth()
        // Both flags are cleared, so the two buttons are the only way to close the dialog, and the
        // listener hears about every dismissal.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        bindViews()
    }

    // Dialog takes three quarters of the screen width
    private fun setWindowWidth() {
        val lp = window?.attributes
        val point = Point()
        window?.windowManager?.defaultDisplay?.getSize(point)
        // For example, a display 1080 pixels wide gives a dialog width of 1080 * 0.75 = 810.
        lp?.width = (point.x * 0.75).toInt()
        window?.attributes = lp
    }

    private fun bindViews() {
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvContent).text = content

        findViewById<TextView>(R.id.tvLeftBtn).apply {
            text = leftText
            setTextColor(ContextCompat.getColor(this@ConfirmDialog.context, leftTextColor))
            setBackgroundResource(leftBackground)
            setOnClickListener {
                // The callback runs before dismiss, so the listener still gets the dialog while it
                // is showing. With a null listener the button only closes the dialog.
                listener?.onLeftClick(this@ConfirmDialog)
                dismiss()
            }
        }

        findViewById<TextView>(R.id.tvRightBtn).apply {
            text = rightText
            setTextColor(ContextCompat.getColor(this@ConfirmDialog.context, rightTextColor))
            setBackgroundResource(rightBackground)
            setOnClickListener {
                listener?.onRightClick(this@ConfirmDialog)
                dismiss()
            }
        }
    }
}
