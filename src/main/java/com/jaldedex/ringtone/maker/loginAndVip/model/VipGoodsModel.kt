/*
 * Prices stay strings as received, and isSelect is an int flag rather than a Boolean.
 */
package com.jaldedex.ringtone.maker.loginAndVip.model

/**
 * 会员套餐
 */
class VipGoodsModel {
    var id = ""
    var accName = ""
    var productPrice = ""
    var productOriginalPrice = ""
    // 促销文案
    var paperWork = ""
    var productKey = ""
    // 1 默认选中
    var isSelect = 0
}
