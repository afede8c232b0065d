/*
 * Relays each view click to the handler as a null action and ignores the handler's result.
 */
package app.listeners

import android.view.View
import app.callbacks.ActionHandler

class ButtonClickRelay: View.OnClickListener {
	/**
	 * Must be assigned before the first click, because reading an unset lateinit property throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var handler: ActionHandler

	override fun onClick(v: View?) {
		handler.onAction(null)
	}
}
