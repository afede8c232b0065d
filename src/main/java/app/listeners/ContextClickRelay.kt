/*
 * Forwards context clicks as a null action and returns the handler's Boolean to the view.
 */
package app.listeners

import android.view.View
import app.callbacks.ActionHandler

class ContextClickRelay: View.OnContextClickListener {
	lateinit var handler: ActionHandler

	override fun onContextClick(v: View?): Boolean {
		return handler.onAction(null)
	}
}
