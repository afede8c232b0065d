// Stand-in for UpdateAppUtils' UpdateAppActivity (com.teprinciple:updateapputilsx, not served by
// any registry): a dialog with the new version's title and notes. "立即更新" opens the apk URL
// (ACTION_VIEW, so a browser downloads it); "暂不更新" closes it, unless the update is forced.
package ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import update.UpdateAppUtils

class UpdateAppActivity : Activity() {

    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val force = UpdateAppUtils.config.force
        val builder = AlertDialog.Builder(this)
            .setTitle(UpdateAppUtils.updateTitle)
            .setMessage(UpdateAppUtils.updateContent)
            .setCancelable(!force)
            .setPositiveButton("立即更新", null)
            .setOnDismissListener { if (!force) finish() }
        if (!force) {
            builder.setNegativeButton("暂不更新", null)
        }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // Set after show so that a forced update's dialog stays open after the tap.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // Passes the apk URL to whatever app handles ACTION_VIEW, unlike UpdateAppUtils, which
            // downloads the apk itself and then starts its install.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(UpdateAppUtils.apkUrl)))
            if (!force) dialog.dismiss()
        }
        this.dialog = dialog
    }

    override fun onBackPressed() {
        if (!UpdateAppUtils.config.force) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        dialog?.setOnDismissListener(null)
        dialog?.dismiss()
        super.onDestroy()
    }
}
