package app.listeners

import android.view.View
import core.callbacks.types.ScrollCallback

/**
 * A convenience reassignable adapter for view
 * scroll events.
 */
class ScrollChangeAdapter : View.OnScrollChangeListener {
    /**
     * The callback object for view scroll events.
     */
    var callback: ScrollCallback? = null

    /**
     * Both current and previous offsets arrive, so the scroll delta can be computed.
     */
    override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {}
}
