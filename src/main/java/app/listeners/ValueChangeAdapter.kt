package app.listeners

import android.widget.NumberPicker
import core.callbacks.types.ChangeCallback

/**
 * A convenience reassignable adapter for number
 * value change events.
 */
class ValueChangeAdapter : NumberPicker.OnValueChangeListener {
    /**
     * The callback for value changes.
     */
    var callback: ChangeCallback? = null

    /**
     * Both the old and the new picker values are passed on each change.
     */
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {}
}
