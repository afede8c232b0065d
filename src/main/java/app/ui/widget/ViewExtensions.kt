package app.ui.widget

import android.view.View
import android.widget.TextView

/**
 * Top-level function to expose a view to text colour adjust
 */
fun TextView.setTextColor(color: Int) {
    setTextColor(color)
}

/**
 * Top-level function to expose a view to
 * background value adjust
 */
fun View.setBackgroundRes(resId: Int) {
    // Takes a drawable resource ID, not a colour value.
    setBackgroundResource(resId)
}
