/*
 * Calls the handler with null on each view click and ignores its result.
 */
package app.listeners

import android.view.View
import app.callbacks.ActionHandler

class ClickRelay: View.OnClickListener {
	lateinit var handler: ActionHandler

	override fun onClick(v: View?) {
		handler.onAction(null)
	}
}
