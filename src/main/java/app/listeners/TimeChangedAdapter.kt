package app.listeners

import android.widget.TimePicker
import core.callbacks.types.ChangeCallback

/**
 * A convenience reassignable adapter for time
 * picker events.
 */
class TimeChangedAdapter : TimePicker.OnTimeChangedListener {
    /**
     * The callback for time changes
     */
    var callback: ChangeCallback? = null

    /**
     * hourOfDay uses the 24-hour range, 0 to 23.
     */
    override fun onTimeChanged(view: TimePicker?, hourOfDay: Int, minute: Int) {}
}
