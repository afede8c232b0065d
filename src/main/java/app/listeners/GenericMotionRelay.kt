/*
 * Forwards generic motion events and their view to the handler, whose Boolean tells the view
 * whether the event was consumed.
 */
package app.listeners

import android.view.MotionEvent
import android.view.View
import app.callbacks.ViewCallback

class GenericMotionRelay: View.OnGenericMotionListener {
	lateinit var handler: ViewCallback

	override fun onGenericMotion(v: View?, event: MotionEvent?): Boolean
	{
		return handler.onChange(v, event)
	}
}
