/*
 * Forwards date-picker changes to the handler as view, year, monthOfYear and day, with the month
 * left zero-based as the framework gives it.
 */
package app.listeners

import android.widget.DatePicker
import app.callbacks.ItemClickCallback

class DateChangedRelay: DatePicker.OnDateChangedListener {
	lateinit var handler: ItemClickCallback

	override fun onDateChanged(
			view: DatePicker?,
			year: Int,
			monthOfYear: Int,
			dayOfMonth: Int
	) {
		handler.onItemClick(view, year, monthOfYear, dayOfMonth)
	}
}
