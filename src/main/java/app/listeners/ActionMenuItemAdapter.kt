package app.listeners

import android.view.MenuItem
import android.widget.ActionMenuView
import core.callbacks.types.ActionHandler

/**
 * A convenience reassignable adapter for action
 * menu item click events.
 */
class ActionMenuItemAdapter : ActionMenuView.OnMenuItemClickListener {
    /**
     * The callback for menu item events.
     */
    var callback: ActionHandler? = null

    /**
     * Returning false reports the menu item click as not handled.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean = false
}
