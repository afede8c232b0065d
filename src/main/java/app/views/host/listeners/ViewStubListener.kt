/*
 * Hands the compat stub and its inflated view to a handler that must be assigned before inflation
 * happens.
 */
package app.views.host.listeners

import android.view.View
import androidx.appcompat.widget.ViewStubCompat

class ViewStubListener : ViewStubCompat.OnInflateListener {

    lateinit var handler: (ViewStubCompat, View) -> Unit

    override fun onInflate(stub: ViewStubCompat, inflated: View) {
        handler(stub, inflated)
    }

}
