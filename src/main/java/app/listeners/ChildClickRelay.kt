/*
 * Forwards expandable-list child clicks to the handler's onScroll with all five arguments in the
 * same order, and returns its Boolean as the click-handled flag.
 */
package app.listeners

import android.view.View
import android.widget.ExpandableListView
import app.callbacks.ScrollCallback

class ChildClickRelay: ExpandableListView.OnChildClickListener {
	lateinit var handler: ScrollCallback

	override fun onChildClick(
			parent: ExpandableListView?, v: View?, groupPosition: Int,
			childPosition: Int, id: Long
	): Boolean {
		return handler.onScroll(parent, v, groupPosition, childPosition, id)
	}
}
