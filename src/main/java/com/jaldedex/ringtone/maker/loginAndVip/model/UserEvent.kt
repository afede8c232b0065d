package com.jaldedex.ringtone.maker.loginAndVip.model

/**
 * 用户登录 或者退出事件
 */
class UserEvent
