/*
 * UserManager reads obj only when code is 200 and obj is not null.
 */
package com.jaldedex.ringtone.maker.loginAndVip.model

/**
 * 登录、注册、修改密码的返回
 */
class ApiModel {
    var code = 0
    var msg = ""
    var obj: User? = null
}
