/*
 * data may be null, and trade_state defaults to empty rather than null.
 */
package com.jaldedex.ringtone.maker.loginAndVip.wechatpay

/**
 * 微信支付订单状态查询的返回；data.trade_state 为 "SUCCESS" 表示已支付
 */
class WechatOrderStatusResp(val code: Int = 0, val msg: String? = null, val data: OrderState? = null) {

    class OrderState(val trade_state: String = "")
}
