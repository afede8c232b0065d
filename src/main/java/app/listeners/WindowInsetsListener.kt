/*
 * Delegates inset handling to a lambda whose returned WindowInsets becomes this listener's result,
 * so it must be assigned before insets are dispatched.
 */
package app.listeners

import android.view.View
import android.view.WindowInsets

class WindowInsetsListener : View.OnApplyWindowInsetsListener {

    lateinit var handler: (View, WindowInsets) -> WindowInsets

    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        return handler(v, insets)
    }

}
