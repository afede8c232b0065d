/*
 * Keeps one pending payment at a time. doWXPay checks the client, builds a PayReq from payJson
 * and, once the request is sent, stores the api and listener. handleIntent passes the returned
 * Intent to that api, and onPayResp maps the result to the listener's numbering and clears it. A
 * second doWXPay before a result replaces the stored listener, so only the latest caller hears
 * back.
 */
package com.jaldedex.ringtone.maker.loginAndVip.wechatpay

import android.content.Context
import android.content.Intent
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONException
import org.json.JSONObject

/**
 * 用微信 OpenSDK 调起 App 支付。微信把结果交给 wxapi.WXPayEntryActivity，再由 onPayResp 回调给
 * 发起支付时的 listener。
 */
object WechatPayTools {
    private var api: IWXAPI? = null
    private var listener: OnRequestListener? = null

    fun doWXPay(context: Context, appId: String, payJson: String, listener: OnRequestListener) {
        // The application context keeps the stored api from holding on to an Activity.
        val wxApi = WXAPIFactory.createWXAPI(context.applicationContext, appId)
        // PAY_SUPPORTED_SDK_INT is the lowest client API level from which the SDK accepts pay
        // requests.
        if (!wxApi.isWXAppInstalled || wxApi.wxAppSupportAPI < Build.PAY_SUPPORTED_SDK_INT) {
            listener.onCallback(1, "未安装微信或微信版本过低")
            return
        }
        // Malformed JSON gives null here. Absent keys become empty strings through optString,
        // which checkArgs can then reject.
        val req = try {
            val json = JSONObject(payJson)
            PayReq().apply {
                this.appId = json.optString("appId")
                partnerId = json.optString("partnerId")
                prepayId = json.optString("prepayId")
                packageValue = json.optString("packageValue")
                nonceStr = json.optString("nonceStr")
                timeStamp = json.optString("timeStamp")
                sign = json.optString("sign")
            }
        } catch (e: JSONException) {
            null
        }
        if (req == null || !req.checkArgs()) {
            listener.onCallback(4, "支付参数有误")
            return
        }
        wxApi.registerApp(appId)
        api = wxApi
        // Stored before sendReq, so a result that reaches onPayResp always finds its listener.
        this.listener = listener
        if (!wxApi.sendReq(req)) {
            // Cleared so that a later response cannot report this failed attempt a second time.
            this.listener = null
            listener.onCallback(4, "未能调起微信支付")
        }
    }

    /**
     * WXPayEntryActivity 收到的 Intent；没有进行中的支付时返回 false
     */
    fun handleIntent(intent: Intent, handler: IWXAPIEventHandler): Boolean {
        return api?.handleIntent(intent, handler) ?: false
    }

    /**
     * 微信返回的支付结果，只回调一次
     */
    fun onPayResp(resp: BaseResp) {
        // A response with no pending payment stops here without calling anyone.
        val callback = listener ?: return
        listener = null
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> callback.onCallback(0, "支付成功")
            BaseResp.ErrCode.ERR_COMM -> callback.onCallback(2, "支付出错")
            BaseResp.ErrCode.ERR_USER_CANCEL -> callback.onCallback(3, "已取消支付")
            BaseResp.ErrCode.ERR_SENT_FAILED -> callback.onCallback(4, "未能调起微信支付")
            else -> callback.onCallback(5, resp.errStr ?: "")
        }
    }
}
