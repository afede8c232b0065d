/*
 * Forwards the media info codes what and extra to the handler without the player, and returns the
 * handler's Boolean.
 */
package app.listeners

import android.media.MediaPlayer
import app.callbacks.ChangeCallback

class MediaInfoRelay: MediaPlayer.OnInfoListener {
	lateinit var handler: ChangeCallback

	override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean
	{
		return handler.onChange(what, extra)
	}
}
