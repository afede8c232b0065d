/*
 * Constant key strings named for the pay type and the order URL.
 */
package com.jaldedex.ringtone.maker.entity

object Params {
    const val payType = "PayType"
    const val orderUrl = "OrderUrl"
}
