/*
 * Wraps a status code and a message around one AppUpdateModel, which starts out empty.
 */
package com.jaldedex.ringtone.maker.entity

class AppUpdateResp {
    var code: Int = 0
    var msg = ""
    var obj = AppUpdateModel()
}
