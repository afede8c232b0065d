/*
 * Relays group clicks to the handler with parent, view, group position and id, and the returned
 * Boolean decides whether the list skips its default expand or collapse.
 */
package app.listeners

import android.view.View
import android.widget.ExpandableListView
import app.callbacks.ItemClickCallback

class GroupClickRelay: ExpandableListView.OnGroupClickListener {
	lateinit var handler: ItemClickCallback

	override fun onGroupClick(parent: ExpandableListView?, v: View?, groupPosition: Int, id: Long): Boolean {
		return handler.onItemClick(parent, v, groupPosition, id)
	}
}
