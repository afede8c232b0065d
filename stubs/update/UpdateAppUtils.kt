// Stand-in for UpdateAppUtils (com.teprinciple:updateapputilsx, not served by any registry): holds
// the new version's apk URL, title and notes, and update() opens UpdateAppActivity, a dialog
// offering the update.
package update

import android.content.Context
import android.content.Intent
import model.UpdateConfig
import ui.UpdateAppActivity

object UpdateAppUtils {

    internal var context: Context? = null
    internal var apkUrl = ""
    internal var updateTitle: CharSequence = "版本更新啦！"
    internal var updateContent: CharSequence = ""
    internal var config = UpdateConfig()

    @JvmStatic
    fun getInstance() = this

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    fun apkUrl(apkUrl: String): UpdateAppUtils {
        this.apkUrl = apkUrl
        return this
    }

    fun updateTitle(title: CharSequence): UpdateAppUtils {
        updateTitle = title
        return this
    }

    fun updateContent(content: CharSequence): UpdateAppUtils {
        updateContent = content
        return this
    }

    fun updateConfig(config: UpdateConfig): UpdateAppUtils {
        this.config = config
        return this
    }

    /**
     * Shows the update dialog.
     */
    fun update() {
        val context = checkNotNull(context) { "UpdateAppUtils.init(Context) was not called" }
        context.startActivity(
            Intent(context, UpdateAppActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
