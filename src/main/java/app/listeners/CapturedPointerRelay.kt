/*
 * Forwards captured-pointer events and their view to the handler, and hands the handler's Boolean
 * back to the framework as the handled flag.
 */
package app.listeners

import android.view.MotionEvent
import android.view.View
import app.callbacks.ViewCallback

class CapturedPointerRelay: View.OnCapturedPointerListener {
	lateinit var handler: ViewCallback

	override fun onCapturedPointer(view: View?, event: MotionEvent?): Boolean
	{
		return handler.onChange(view, event)
	}
}
