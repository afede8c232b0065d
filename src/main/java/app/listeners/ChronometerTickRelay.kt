/*
 * Calls the handler with null on every chronometer tick, dropping the chronometer and ignoring any
 * result.
 */
package app.listeners

import android.widget.Chronometer
import app.callbacks.ActionHandler

class ChronometerTickRelay: Chronometer.OnChronometerTickListener {
	lateinit var handler: ActionHandler

	override fun onChronometerTick(chronometer: Chronometer?) {
		handler.onAction(null)
	}
}
