/*
 * Delegates action-menu item clicks to a handler whose Boolean result is returned unchanged as the
 * click outcome.
 */
package app.views.host.listeners

import android.view.MenuItem
import androidx.appcompat.widget.ActionMenuView

class MenuItemListener : ActionMenuView.OnMenuItemClickListener {

    lateinit var handler: (MenuItem) -> Boolean

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return handler(item)
    }

}
