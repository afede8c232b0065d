/*
 * Turns each long click into a null action and returns the handler's Boolean to the view.
 */
package app.listeners

import android.view.View
import app.callbacks.ActionHandler

class LongClickRelay: View.OnLongClickListener {
	lateinit var handler: ActionHandler

	override fun onLongClick(v: View?): Boolean {
		return handler.onAction(null)
	}
}
