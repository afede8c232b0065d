/*
 * Forwards the media error codes what and extra to the handler without the player, and a false
 * result lets the player go on to call its completion listener.
 */
package app.listeners

import android.media.MediaPlayer
import app.callbacks.ChangeCallback

class MediaErrorRelay: MediaPlayer.OnErrorListener {
	lateinit var handler: ChangeCallback

	override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean
	{
		return handler.onChange(what, extra)
	}
}
