/*
 * Holds a login reply's code, message, description and string payload.
 */
package com.jaldedex.ringtone.maker.loginAndVip.model

class CodeLoginModel {
    var code = 0
    var msg = ""
    var desc = ""
    var obj = ""
}
