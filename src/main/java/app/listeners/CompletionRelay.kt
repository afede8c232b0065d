/*
 * Notifies the handler with null when media playback completes, without passing the player.
 */
package app.listeners

import android.media.MediaPlayer
import app.callbacks.ActionHandler

class CompletionRelay: MediaPlayer.OnCompletionListener {
	lateinit var handler: ActionHandler

	override fun onCompletion(mp: MediaPlayer?) {
		handler.onAction(null)
	}
}
