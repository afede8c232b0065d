/*
 * Wraps a mobile-login check reply with code, message and a preset data object.
 */
package com.jaldedex.ringtone.maker.loginAndVip.model

class MobileLoginCheckModel {
    var code = 0
    var msg = ""
    var data = MobileLoginCheckDataModel()
}
