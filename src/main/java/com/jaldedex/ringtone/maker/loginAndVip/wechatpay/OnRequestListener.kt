/*
 * WechatPayTools calls onCallback at most once per doWXPay call.
 */
package com.jaldedex.ringtone.maker.loginAndVip.wechatpay

/**
 * 微信支付结果回调。res：0 支付成功，1 未安装微信或微信版本过低，2 支付出错，3 用户取消，
 * 4 支付参数有误或未能调起微信，5 其他原因
 */
interface OnRequestListener {
    fun onCallback(res: Int, msg: String)
}
