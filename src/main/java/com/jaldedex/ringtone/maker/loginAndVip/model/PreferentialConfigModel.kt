/*
 * Wraps a reply whose obj is a coupon list, empty until filled.
 */
package com.jaldedex.ringtone.maker.loginAndVip.model

class PreferentialConfigModel {
    var code = 0
    var msg = ""
    var obj = ArrayList<CouponModel>()
}
