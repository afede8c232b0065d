package app.listeners

import android.view.KeyEvent
import android.widget.TextView
import core.callbacks.types.ChangeCallback

/**
 * A convenience reassignable adapter for
 * editor action listening
 */
class EditorActionAdapter : TextView.OnEditorActionListener {
    /**
     * The callback object for editor actions
     */
    var callback: ChangeCallback? = null

    /**
     * Returning false reports the action as unhandled, leaving the default editor behaviour.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean = false
}
