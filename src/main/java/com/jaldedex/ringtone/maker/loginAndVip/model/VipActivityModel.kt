/*
 * Pairs a reply's activity config with a coupon list that only this class may set.
 */
package com.jaldedex.ringtone.maker.loginAndVip.model

class VipActivityModel {
    var code = 0
    var msg = ""

    var obj: ActivityConfigModel? = null
    var couponList: List<CouponModel>? = null
        private set
}
