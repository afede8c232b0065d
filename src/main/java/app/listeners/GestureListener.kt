/*
 * Passes each performed gesture and its overlay to a handler; an unset handler throws
 * UninitializedPropertyAccessException.
 */
package app.listeners

import android.gesture.Gesture
import android.gesture.GestureOverlayView

class GestureListener : GestureOverlayView.OnGesturePerformedListener {

    lateinit var handler: (GestureOverlayView, Gesture) -> Unit

    override fun onGesturePerformed(overlay: GestureOverlayView, gesture: Gesture) {
        handler(overlay, gesture)
    }

}
