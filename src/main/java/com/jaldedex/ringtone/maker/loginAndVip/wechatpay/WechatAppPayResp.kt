/*
 * All parameters have defaults, so a no-argument constructor exists, and data may be null. The
 * names in PayParams are the keys doWXPay reads from payJson.
 */
package com.jaldedex.ringtone.maker.loginAndVip.wechatpay

/**
 * 微信 App 支付下单的返回；data 是调起微信支付的参数，字段名与 OpenSDK 的 PayReq 相同
 */
class WechatAppPayResp(val code: Int = 0, val msg: String? = null, val data: PayParams? = null) {

    class PayParams(
        val appId: String = "",
        val partnerId: String = "",
        val prepayId: String = "",
        val packageValue: String = "",
        val nonceStr: String = "",
        val timeStamp: String = "",
        val sign: String = ""
    )
}
