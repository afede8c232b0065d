/*
 * Routes toolbar menu item clicks to a handler and passes its Boolean return straight back to the
 * toolbar.
 */
package app.views.host.listeners

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar

class ToolbarMenuListener : Toolbar.OnMenuItemClickListener {

    lateinit var handler: (MenuItem) -> Boolean

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return handler(item)
    }

}
