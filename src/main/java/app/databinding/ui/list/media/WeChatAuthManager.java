/*
 * Keeps one registered WeChat SDK handle and turns an auth response into a success, cancel or
 * failure callback to whoever last called login.
 */
package app.databinding.ui.list.media;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatAuthManager {
    public static WeChatAuthManager instance;

    /**
     * Only the first call creates the instance, and later context or app id arguments are ignored.
     * getInstance returns null until init has run.
     */
    public static void init(Context context, String appId) {
        if (instance == null) {
            instance = new WeChatAuthManager(context, appId);
        }
    }

    public static WeChatAuthManager getInstance() {
        return instance;
    }

    public final IWXAPI wxApi;

    public AuthCallback callback;

    public WeChatAuthManager(Context context, String appId) {
        wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp(appId);
    }

    public void onResponse(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK: {
                // On success the response is cast to an auth response, and its code is handed to
                // the callback.
                String code = ((SendAuth.Resp) baseResp).code;
                callback.onSuccess(code);
                break;
            }
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                callback.onCancel();
                break;
            default:
                callback.onFailure();
                break;
        }
    }

    public void login(AuthCallback callback) {
        // The stored callback is overwritten on each login, so only the latest caller hears the
        // response.
        this.callback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wxApi.sendReq(req);
    }


    public interface AuthCallback {
        void onSuccess(String code);

        void onCancel();

        void onFailure();
    }
}
