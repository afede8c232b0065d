/*
 * Passes the menu, its view and the menu info unchanged to the handler while a context menu is
 * being built, and discards the result.
 */
package app.listeners

import android.view.ContextMenu
import android.view.View
import app.callbacks.ChangeCallback

class ContextMenuRelay: View.OnCreateContextMenuListener {
	lateinit var handler: ChangeCallback

	override fun onCreateContextMenu(
			menu: ContextMenu?, v: View?,
			menuInfo: ContextMenu.ContextMenuInfo?
	) {
		handler.onChange(menu, v, menuInfo)
	}
}
