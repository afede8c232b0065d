/*
 * Keeps the Context passed to the constructor, exposed as context.
 */
package app.ui.widget

import android.app.AlertDialog
import android.content.Context

class AlertHelper(ctx: Context) {

    val context: Context = ctx

    init {
        AlertDialog.Builder(context)
    }
}
