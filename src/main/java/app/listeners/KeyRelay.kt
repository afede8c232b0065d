/*
 * Passes the view, key code and key event to the handler and returns its Boolean as whether the
 * key was handled.
 */
package app.listeners

import android.view.KeyEvent
import android.view.View
import app.callbacks.ChangeCallback

class KeyRelay: View.OnKeyListener {
	lateinit var handler: ChangeCallback

	override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean
	{
		return handler.onChange(v, keyCode, event)
	}
}
