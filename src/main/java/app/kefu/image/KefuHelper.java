/*
 * Connects the signed-in user to a customer-service chat SDK. Construction sets the SDK's request
 * base and installs KefuImageLoader for the SDK's images. startChat uploads device and account
 * details as extra user parameters, then opens a chat session. getUnreadCount asks the service how
 * many messages are waiting. Both methods derive the chat user name the same way, from the login
 * type. One shared instance is created through the nested holder class the first time getInstance
 * runs.
 */
package app.kefu.image;

import android.os.Build;

import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.loginAndVip.model.User;
import com.m7.imkfsdk.KfStartHelper;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.requesturl.RequestUrl;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.R;

import app.databinding.ui.list.media.UserManager;

public class KefuHelper {
    public KfStartHelper kfStartHelper;

    public KefuHelper() {
        initSdk();
    }

    /**
     * 获取当前用户未回复的消息数量
     *
     * @param unReadListen 未读消息响应监听
     */
    public void getUnreadCount(IMChatManager.HttpUnReadListen unReadListen) {
        // When nobody is logged in, it returns without calling the listener, so the caller gets no
        // callback at all.
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        User user = UserManager.getInstance().getUser();
        // Login type "1" uses the account user name; any other type, including null, uses the
        // nickname.
        String userName = "1".equals(user.getLoginType()) ? user.getUsername() : user.getNickName();
        String unique = "YOUR_KEFU_ACCESS_ID";
        IMChatManager.getInstance().getMsgUnReadCountFromService(unique, userName, user.getId(), unReadListen);
    }

    public void startChat() {
        User user = UserManager.getInstance().getUser();
        // The profile is sent first, then the session starts with the same user-name rule as
        // getUnreadCount.
        sendUserInfo(user);

        String userName = "1".equals(user.getLoginType()) ? user.getUsername() : user.getNickName();
        kfStartHelper.initSdkChat("YOUR_KEFU_ACCESS_ID", userName, user.getId());
    }

    /**
     * The constructor calls this, so the SDK is configured as soon as the shared instance exists.
     */
    public final void initSdk() {
        kfStartHelper = KfStartHelper.getInstance();
        //配置腾讯云请求地址
        RequestUrl.setRequestBasic(RequestUrl.TENCENT_REQUEST);
        kfStartHelper.setImageLoader(new KefuImageLoader());
    }


    public final void sendUserInfo(User user) {
        JSONObject json = new JSONObject();
        try {
            json.put("包名", "com.jaldedex.ringtone.maker");
            json.put("App版本", "v2.1.7");
            json.put("App名称", App.getInstance().getString(R.string.app_name));
            json.put("公司", App.getInstance().getString(com.jaldedex.ringtone.maker.R.string.company_name));
            json.put("渠道", App.getInstance().getString(com.jaldedex.ringtone.maker.R.string.md_channel));
            json.put("手机型号", Build.MODEL);
            json.put("手机类型", Build.BRAND);
            json.put("手机系统版本", Build.VERSION.RELEASE);
            json.put("AndroidSDK", Build.VERSION.SDK_INT);
            json.put("用户ID", user.getId());
            json.put("用户名", user.getUsername());
            json.put("用户昵称", user.getNickName());
            // VIP status comes from UserManager, not from the User passed in.
            json.put("会员用户", UserManager.getInstance().isVip() ? "是" : "不是");
            json.put("用户登录方式", getLoginTypeName(user.getLoginType()));
            //其他扩展信息 格式为JSONObject
            IMChatManager.getInstance().setUserOtherParams("", json, false, null);
        } catch (JSONException e) {
            // A failed put skips the remaining fields and the upload, but startChat still opens
            // the session without the extra details.
            e.printStackTrace();
        }

    }


    /**
     * Maps the numeric login-type code to a display label; for example, "4" gives 华为账号登录.
     */
    public final String getLoginTypeName(String loginType) {
        // A null or unlisted code yields 未知.
        switch (loginType == null ? "" : loginType) {
            case "1":
                return "账号登录";
            case "2":
                return "微信登录";
            case "3":
                return "QQ登录";
            case "4":
                return "华为账号登录";
            case "5":
                return "手机号登录";
            case "6":
                return "验证码登录";
        }
        return "未知";
    }

    /**
     * JVM class initialisation creates INSTANCE once, when this holder is first touched.
     */
    public static class KefuHelperHolder {
        public static final KefuHelper INSTANCE = new KefuHelper();

        public static KefuHelper getInstance() {
            return INSTANCE;
        }
    }

    public static KefuHelper getInstance() {
        return KefuHelperHolder.getInstance();
    }
}
