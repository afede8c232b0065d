/*
 * Settings data holding a VIP flag, payment method codes and a referer string.
 */
package com.jaldedex.ringtone.maker.entity

class SwitchSetData {

    var if_need_vip: Boolean = false
    var payMethod: Int = 1
    var wxPayMethod = 1
    var payReferer = ""

    /**
     * These are the named values 1 to 3 for payMethod, whose default of 1 equals PAY_METHOD_BOTH.
     */
    companion object {
        const val PAY_METHOD_BOTH = 1
        const val PAY_METHOD_WECHAT = 2
        const val PAY_METHOD_ALIPAY = 3
    }
}
