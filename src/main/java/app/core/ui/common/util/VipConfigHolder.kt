/*
 * Keeps one shared, settable VipConfigModel, null until assigned.
 */
package app.core.ui.common.util

import com.jaldedex.ringtone.maker.loginAndVip.model.VipConfigModel

object VipConfigHolder {

    @JvmStatic
    var vipConfig: VipConfigModel? = null

}
