/*
 * Carries the phone number of a mobile-login check reply, empty by default.
 */
package com.jaldedex.ringtone.maker.loginAndVip.model

class MobileLoginCheckDataModel {
    var phone = ""
}
