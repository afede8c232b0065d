/*
 * Receives the payment result that the OpenSDK delivers by starting this activity, either fresh or
 * with a new intent, and passes each intent to WechatPayTools.handleIntent with itself as the
 * event handler. When handleIntent returns false, the activity closes at once. The SDK's answer
 * arrives in onResp: only pay responses go on to WechatPayTools.onPayResp, and every response
 * closes the activity.
 */
package com.jaldedex.ringtone.maker.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jaldedex.ringtone.maker.loginAndVip.wechatpay.WechatPayTools
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信支付结果的入口（OpenSDK 要求的包名和类名），把结果交给 WechatPayTools 后关闭
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!WechatPayTools.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() pointing at the latest delivery.
        setIntent(intent)
        if (!WechatPayTools.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WechatPayTools.onPayResp(resp)
        }
        finish()
    }
}
