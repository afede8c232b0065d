package app.listeners

import android.view.View
import android.widget.AdapterView
import core.callbacks.types.ItemClickCallback

/**
 * A convenience reassignable adapter for
 * list-like view item click events.
 */
class ItemClickAdapter : AdapterView.OnItemClickListener {
    /**
     * The callback object for item click events.
     */
    var callback: ItemClickCallback? = null

    /**
     * position is the adapter index; id is that item's row ID.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {}
}
