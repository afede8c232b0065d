/*
 * Forwards hover events and their view to the handler and returns its Boolean as the
 * hover-consumed result.
 */
package app.listeners

import android.view.MotionEvent
import android.view.View
import app.callbacks.ViewCallback

class HoverRelay: View.OnHoverListener {
	lateinit var handler: ViewCallback

	override fun onHover(v: View?, event: MotionEvent?): Boolean
	{
		return handler.onChange(v, event)
	}
}
