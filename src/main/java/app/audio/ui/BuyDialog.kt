/*
 * Shows a modal buy prompt that neither the back key nor an outside touch can close, so its buy
 * image and close text are the only exits. Each of them notifies the optional listener and then
 * dismisses the dialog.
 */
package app.audio.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jaldedex.ringtone.maker.R

class BuyDialog(context: Context, private val listener: BuyListener?) :
    Dialog(context, R.style.DialogTheme) {

    interface BuyListener {
        /**
         * Has an empty default body, so implementers need only supply onClose.
         */
        fun onBuy() {}
        fun onClose()
    }

    companion object {
        fun show(context: Context, listener: BuyListener?) {
            BuyDialog(context, listener).show()
        }
    }

    private fun setWindowWidth() {
        val wm = window?.windowManager
        val d = wm?.defaultDisplay
        val p = window?.attributes
        val size = Point()
        d?.getSize(size)
        // Width is 75% of the display width, truncated: a 1080 px display gives 810 px.
        p?.width = (size.x * 0.75).toInt()
        window?.attributes = p
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_buy)
        setWindowWidth()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setClickListeners()
    }

    private fun setClickListeners() {
        findViewById<ImageView>(R.id.ivBuy).setOnClickListener { onBuyClick(it) }
        findViewById<TextView>(R.id.tvClose).setOnClickListener { onCloseClick(it) }
    }

    private fun onBuyClick(view: View) {
        // The listener runs before dismiss, so the dialog is still showing during the callback.
        listener?.onBuy()
        dismiss()
    }

    private fun onCloseClick(view: View) {
        listener?.onClose()
        dismiss()
    }
}
