package app.listeners

import android.media.MediaPlayer
import core.callbacks.types.ActionHandler

/**
 * A convenience reassignable adapter
 * for media player prepared events.
 */
class PreparedAdapter : MediaPlayer.OnPreparedListener {
    /**
     * The callback object for media player
     * preparation events.
     */
    var actionHandler: ActionHandler? = null

    /**
     * The player is prepared and can be started.
     */
    override fun onPrepared(mp: MediaPlayer?) {}
}
