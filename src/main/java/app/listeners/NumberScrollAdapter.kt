package app.listeners

import android.widget.NumberPicker
import core.callbacks.types.StateCallback

/**
 * A convenience reassignable adapter for number
 * picker scroll events.
 */
class NumberScrollAdapter : NumberPicker.OnScrollListener {
    /**
     * The callback for view scroll events
     */
    var callback: StateCallback? = null

    /**
     * scrollState is one of the NumberPicker.OnScrollListener SCROLL_STATE constants.
     */
    override fun onScrollStateChange(view: NumberPicker?, scrollState: Int) {}
}
