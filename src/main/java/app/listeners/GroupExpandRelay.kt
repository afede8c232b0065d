/*
 * Calls the handler with null whenever a group expands, without forwarding the group position.
 */
package app.listeners

import android.widget.ExpandableListView
import app.callbacks.ActionHandler

class GroupExpandRelay: ExpandableListView.OnGroupExpandListener {
	lateinit var handler: ActionHandler

	override fun onGroupExpand(groupPosition: Int) {
		handler.onAction(null)
	}
}
