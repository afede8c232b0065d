/*
 * Field names match the JSON keys, and an absent key leaves its field null.
 */
package com.jaldedex.ringtone.maker.loginAndVip.wechatpay;

/**
 * 微信 sns/oauth2/access_token 的返回（Gson）
 */
public class WechatLoginModel {
    public String openid;
    public String access_token;
}
