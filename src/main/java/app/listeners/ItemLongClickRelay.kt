/*
 * Relays adapter-view long clicks to the handler with parent, view, position and id, and a true
 * result from the handler consumes the long click.
 */
package app.listeners

import android.view.View
import android.widget.AdapterView
import app.callbacks.ItemClickCallback

class ItemLongClickRelay: AdapterView.OnItemLongClickListener {
	lateinit var handler: ItemClickCallback

	override fun onItemLongClick(
			parent: AdapterView<*>?, v: View?,
			position: Int, id:Long
	): Boolean {
		return handler.onItemClick(parent, v, position, id)
	}
}
