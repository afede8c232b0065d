/*
 * Holds an order status reply, with the status itself as an integer in data.
 */
package com.jaldedex.ringtone.maker.loginAndVip.model

/**
 * 订单状态
 */
class OrderStatusModel {
    var code = 0
    var data = 0
    var msg = ""
}
