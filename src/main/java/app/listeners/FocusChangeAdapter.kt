package app.listeners

import android.view.View
import core.callbacks.types.StateCallback

/**
 * A convenience reassignable adapter for
 * view focus change events.
 */
class FocusChangeAdapter : View.OnFocusChangeListener {
    /**
     * The callback for events where focus is either
     * lost on the view or is regained.
     */
    var stateCallback: StateCallback? = null

    /**
     * hasFocus is true when the view gains focus and false when it loses it.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {}
}
