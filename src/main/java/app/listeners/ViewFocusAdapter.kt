package app.listeners

import android.view.View
import core.callbacks.types.StateCallback

/**
 * A convenience reassignable adapter for listening
 * for view focus change events.
 */
class ViewFocusAdapter : View.OnFocusChangeListener {
    /**
     * The callback object for events where the view
     * loses or gains focus.
     */
    var stateCallback: StateCallback? = null

    /**
     * hasFocus is true when the view gains focus and false when it loses it.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {}
}
