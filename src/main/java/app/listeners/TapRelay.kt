/*
 * Sends each view click to the handler as a null action.
 */
package app.listeners

import android.view.View
import app.callbacks.ActionHandler

class TapRelay: View.OnClickListener {
	lateinit var handler: ActionHandler

	override fun onClick(v: View?) {
		handler.onAction(null)
	}
}
