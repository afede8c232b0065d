/*
 * Forwards input events that the TV view left unhandled to the handler as a null action, dropping
 * the event, and returns the handler's Boolean.
 */
package app.listeners

import android.media.tv.TvView
import android.view.InputEvent
import app.callbacks.ActionHandler

class UnhandledInputRelay: TvView.OnUnhandledInputEventListener {
	lateinit var handler: ActionHandler

	override fun onUnhandledInputEvent(event: InputEvent?): Boolean {
		return handler.onAction(null)
	}
}
