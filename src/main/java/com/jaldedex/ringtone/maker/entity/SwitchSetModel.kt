/*
 * Response wrapper that pairs a code and a message with a default SwitchSetData.
 */
package com.jaldedex.ringtone.maker.entity

class SwitchSetModel {
    var code: Int = 0
    var msg: String = ""

    var data = SwitchSetData()

}
