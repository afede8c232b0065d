package app.ui.widget

import android.os.Handler
import android.os.Looper

/**
 * Utility class that exposes a global handler
 * that is tied to application's main looper
 */
object MainHandler {
    /**
     * The handler which runs any tasks posted to it
     * on the app's main looper
     */
    @JvmField
    val handler = Handler(Looper.getMainLooper())
}
