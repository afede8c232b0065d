/*
 * OkHttp interceptor that adds fixed app identity headers to every request. For URLs that
 * ApiUrls.isAuthApi accepts, it rebuilds a form body with each value passed through
 * RsaEncryptor.encryptWithDefaultKey. Non-form bodies and other URLs are sent unchanged apart from
 * the headers.
 */
package app.databinding.ui.list.base;

import app.databinding.ui.list.media.ApiUrls;
import app.databinding.ui.list.media.RsaEncryptor;

import android.text.TextUtils;

import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.R;

import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 请求头，接口加密
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        builder.addHeader("appId", "YOUR_APP_ID");
        builder.addHeader("packageName", "com.jaldedex.ringtone.maker");
        builder.addHeader("versionCode", String.valueOf(217));
        builder.addHeader("channel", App.getInstance().getString(R.string.md_channel));
        // 如果是需要加密接口
        boolean authApi = ApiUrls.isAuthApi(request.url().toString());
        if (authApi) {
            // 加密参数
            RequestBody body = request.body();
            if (body instanceof FormBody) {
                FormBody.Builder form = new FormBody.Builder();
                FormBody formBody = (FormBody) body;
                for (int i = 0; i < formBody.size(); i++) {
                    // Form entries are stored URL-encoded, so they are decoded before encryption,
                    // and FormBody.Builder.add encodes them again. A pair whose name is empty or
                    // whose encrypted value is empty is left out of the new body.
                    String rawValue = URLDecoder.decode(formBody.encodedValue(i));
                    String name = URLDecoder.decode(formBody.encodedName(i));
                    String value = RsaEncryptor.encryptWithDefaultKey(rawValue);
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
                        continue;
                    }
                    form.add(name.trim(), value.trim());
                }
                // The original HTTP method is kept and only the body is replaced.
                builder.method(request.method(), form.build());
            }
        }
        return chain.proceed(builder.build());
    }
}
