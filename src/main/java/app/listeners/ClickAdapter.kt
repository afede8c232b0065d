package app.listeners

import android.view.View
import core.callbacks.types.ActionHandler

/**
 * A convenience reassignable adapter for
 * view click events.
 */
class ClickAdapter : View.OnClickListener {
    /**
     * The callback object for action processing
     */
    var actionHandler: ActionHandler? = null

    /**
     * The clicked view may be null under this signature.
     */
    override fun onClick(v: View?) {}
}
