/*
 * Relays each bounds-change Rect from BoundsTracker to a handler assigned after construction.
 */
package app.views.host.listeners

import android.graphics.Rect
import common.ui.bounds.BoundsTracker

class ExpandableListListener : BoundsTracker.Listener {

    lateinit var handler: (Rect) -> Unit

    override fun onBoundsChanged(rect: Rect) {
        handler(rect)
    }

}
