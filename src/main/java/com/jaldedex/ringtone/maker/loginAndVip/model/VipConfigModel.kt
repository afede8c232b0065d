/*
 * The goods list obj may be null, and both pay flags start false.
 */
package com.jaldedex.ringtone.maker.loginAndVip.model

/**
 * 会员套餐列表的返回
 */
class VipConfigModel {
    var code = 0
    var msg = ""
    var obj: List<VipGoodsModel>? = null
    var isWechatAppPay = false
    var isAliAppPay = false
}
