/*
 * A mutable holder with non-null defaults; UserManager.getUser returns a default instance when
 * nobody is signed in.
 */
package com.jaldedex.ringtone.maker.loginAndVip.model

/**
 * 用户信息（登录、注册和刷新时由服务端返回）
 */
class User {
    var id = ""
    var username = ""
    // 密码摘要，登录成功后写入
    var password = ""
    var nickName = ""
    // 1 账号密码登录，2 微信登录
    var loginType = "1"
    // 1 是会员
    @get:JvmName("getIsVip")
    var isVip = 0
    // 会员类型，见 MemberLevelNames
    var vipType = ""
    // 会员剩余天数
    var vipDay = ""
    // 会员到期时间，"0" 为永久会员
    var vipExpire = ""
    // 次卡剩余次数
    var vipTimes = 0
    // 最近一笔开通会员的订单号
    var payOrderCode = ""
}
