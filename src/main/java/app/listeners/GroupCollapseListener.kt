/*
 * Relays the collapsed group's position to a handler lambda that is assigned after construction.
 */
package app.listeners

import android.widget.ExpandableListView

class GroupCollapseListener : ExpandableListView.OnGroupCollapseListener {

    lateinit var handler: (Int) -> Unit

    override fun onGroupCollapse(groupPosition: Int) {
        handler(groupPosition)
    }

}
