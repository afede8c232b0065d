/*
 * Forwards touch events and their view to the handler and returns its Boolean as whether the touch
 * was consumed.
 */
package app.listeners

import android.view.MotionEvent
import android.view.View
import app.callbacks.ViewCallback

class TouchRelay: View.OnTouchListener {
	lateinit var handler: ViewCallback

	override fun onTouch(v: View?, event: MotionEvent?): Boolean
	{
		return handler.onChange(v, event)
	}
}
