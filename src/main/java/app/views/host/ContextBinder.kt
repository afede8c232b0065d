/*
 * Constructing an instance immediately passes the given context to ContextSetup.Initializer.
 */
package app.views.host

import android.content.Context
import common.ui.setup.ContextSetup

class ContextBinder(
    val context: Context
) {

    init {
        ContextSetup.Initializer(context)
    }

}
