/*
 * Carries a phone-login result: prefetch success flag, number, token and message.
 */
package com.jaldedex.ringtone.maker.loginAndVip.model

class MobileLoginModel {
    var isPrefetchResult = false//是否预取号成功
    var mobile = ""
    var token = ""
    var msg = ""
}
