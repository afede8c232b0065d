package app.listeners

import android.view.MenuItem
import android.widget.Toolbar
import core.callbacks.types.ActionHandler

/**
 * A reassignable adapter for the toolbar menu click events.
 */
class ToolbarMenuAdapter : Toolbar.OnMenuItemClickListener {
    /**
     * The callback object for menu item clicks.
     */
    var callback: ActionHandler? = null

    /**
     * Returning false reports the menu item click as not handled.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean = false
}
