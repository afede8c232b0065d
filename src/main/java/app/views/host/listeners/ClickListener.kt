/*
 * Forwards each click to a handler lambda that must be assigned before the first click.
 */
package app.views.host.listeners

import android.view.View

class ClickListener : View.OnClickListener {

    lateinit var handler: (View) -> Unit

    override fun onClick(v: View) {
        handler(v)
    }

}
