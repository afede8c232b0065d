package com.jaldedex.ringtone.maker.loginAndVip.model

/**
 * 作品、会员倒计时到0的时候更新界面
 */
class UserRefreshEvent
