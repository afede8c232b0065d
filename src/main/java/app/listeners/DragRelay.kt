/*
 * Passes each drag event and its view to the handler and returns the handler's Boolean to the
 * framework.
 */
package app.listeners

import android.view.DragEvent
import android.view.View
import app.callbacks.ViewCallback

class DragRelay: View.OnDragListener {
	lateinit var handler: ViewCallback

	override fun onDrag(view: View?, event: DragEvent?): Boolean
	{
		return handler.onChange(view, event)
	}
}
