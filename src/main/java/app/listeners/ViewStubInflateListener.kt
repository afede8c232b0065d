/*
 * Hands the stub and its newly inflated view to a handler lambda that must be assigned first.
 */
package app.listeners

import android.view.View
import android.view.ViewStub

class ViewStubInflateListener : ViewStub.OnInflateListener {

    lateinit var handler: (ViewStub, View) -> Unit

    override fun onInflate(stub: ViewStub, inflated: View) {
        handler(stub, inflated)
    }

}
