/*
 * Tips dialog that shows the given text and is widened to the screen width reported by
 * DisplayUtils. It is cancelable only when the flag is exactly true.
 */
package app.audio.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import app.ad.DisplayUtils
import com.jaldedex.ringtone.maker.R

class TipsDialog(
    private val mContext: Context, private val tipsContent: String,
    private val cancelable: Boolean?
) : Dialog(mContext, R.style.TipsDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tips)
        // When the window is null, the width is left unchanged.
        val layoutParams: WindowManager.LayoutParams? = window?.attributes
        layoutParams?.let {
            it.width = DisplayUtils.getScreenWidth(mContext)
        }
        // A null flag counts as false, which makes the dialog non-cancelable.
        setCanceledOnTouchOutside(cancelable == true)
        setCancelable(cancelable == true)
        findViewById<TextView>(R.id.tvTipsContent).text = tipsContent
    }

}
