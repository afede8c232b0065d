/*
 * Maps the build's channel string resource to a fixed member id, returning null for a channel
 * missing from the table.
 */
package com.jaldedex.ringtone.maker.loginAndVip.model

import com.jaldedex.ringtone.maker.App
import com.jaldedex.ringtone.maker.R

/**
 * 单独厂商的渠道会员id
 */
object ChannelIdConfig {
    private val values: HashMap<String, Int> = hashMapOf(
            "huawei" to 8,
            //vivo的默认会员的id
            "vivo" to 9,
            "xiaomi" to 11,
            "oppo" to 12,
            "tecent" to 13,
            "wandoujia" to 14,
            "three" to 15,
            "baidu" to 16,
            "meizu" to 17,
            "honor" to 21
    )

    @JvmStatic
    fun getValue(): Int? {
        val channelKey = App.getInstance().getString(R.string.md_channel)
        // Lookup is exact and case-sensitive, so "huawei" yields 8 while "Huawei" yields null.
        return values[channelKey]
    }
}
