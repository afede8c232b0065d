/*
 * Forwards a view's focus gain or loss to an assignable handler lambda.
 */
package app.views.host.listeners

import android.view.View

class FocusChangeListener : View.OnFocusChangeListener {

    lateinit var handler: (View, Boolean) -> Unit

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        handler(v, hasFocus)
    }

}
