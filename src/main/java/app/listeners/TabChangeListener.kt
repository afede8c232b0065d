/*
 * Forwards the newly selected tab's id string to a handler that must be set before tabs change.
 */
package app.listeners

import android.widget.TabHost

class TabChangeListener : TabHost.OnTabChangeListener {

    lateinit var handler: (String) -> Unit

    override fun onTabChanged(tabId: String) {
        handler(tabId)
    }

}
