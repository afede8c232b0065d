/*
 * Passes each checked-state change, with its button, to the handler and discards the handler's
 * result.
 */
package app.listeners

import android.widget.CompoundButton
import app.callbacks.ViewCallback

class CheckedChangeRelay: CompoundButton.OnCheckedChangeListener {
	lateinit var handler: ViewCallback

	override fun onCheckedChanged(v: CompoundButton?, isChecked: Boolean)
	{
		handler.onChange(v, isChecked)
	}
}
