/*
 * Calls the handler with null on each system UI visibility change, dropping the visibility flags.
 */
package app.listeners

import android.view.View
import app.callbacks.ActionHandler

class SystemUiVisibilityRelay: View.OnSystemUiVisibilityChangeListener {
	lateinit var handler: ActionHandler

	override fun onSystemUiVisibilityChange(visibility: Int) {
		handler.onAction(null)
	}
}
