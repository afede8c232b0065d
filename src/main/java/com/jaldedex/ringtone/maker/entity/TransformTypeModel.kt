/*
 * Pairs a fixed type string with an optional cmd string that stays null until it is set.
 */
package com.jaldedex.ringtone.maker.entity

class TransformTypeModel(val type: String) {
    var cmd: String? =  null
}
