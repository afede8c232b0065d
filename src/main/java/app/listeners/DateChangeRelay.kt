/*
 * Forwards calendar day changes to the handler as view, year, month and day, with the month passed
 * on zero-based as the framework supplies it.
 */
package app.listeners

import android.widget.CalendarView
import app.callbacks.ItemClickCallback

class DateChangeRelay: CalendarView.OnDateChangeListener {
	lateinit var handler: ItemClickCallback

	override fun onSelectedDayChange(
			view: CalendarView?,
			year: Int,
			month: Int,
			dayOfMonth: Int
	) {
		handler.onItemClick(view, year, month, dayOfMonth)
	}
}
