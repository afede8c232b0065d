package app.listeners

import android.widget.RatingBar
import core.callbacks.types.ChangeCallback

/**
 * A convenience reassignable adapter for rating
 * bar value change events.
 */
class RatingBarChangeAdapter : RatingBar.OnRatingBarChangeListener {
    /**
     * The callback object for rating bar state changes
     */
    var callback: ChangeCallback? = null

    /**
     * fromUser tells a user drag apart from a rating set in code.
     */
    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {}
}
