/*
 * OkHttp interceptor that checks responses from URLs that ApiUrls.isAuthApi accepts. When a
 * successful response carries JSON with code 200, it signs the data string with ApiSigner.sign and
 * compares the result with objKey. On a match, the parsed data is added under obj and the
 * rewritten JSON is returned. Otherwise the body is replaced with code -1 and a failure message.
 * Every other case, including read or parse errors, returns the original response.
 */
package app.databinding.ui.list.base;

import app.databinding.ui.list.media.ApiSigner;
import app.databinding.ui.list.media.ApiUrls;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        Response response = chain.proceed(request);
        boolean authApi = ApiUrls.isAuthApi(url.toString());
        if (authApi) {
            if (response.isSuccessful()) {
                // 响应
                ResponseBody body = response.body();
                if (body != null) {
                    try {
                        Charset charset = StandardCharsets.UTF_8;
                        BufferedSource source = body.source();
                        // Buffer the entire body.
                        source.request(Long.MAX_VALUE);
                        Buffer buffer = source.buffer();
                        MediaType contentType = body.contentType();
                        if (contentType != null) {
                            // charset stays UTF-8 unless the Content-Type header names another
                            // one.
                            charset = contentType.charset(charset);
                        }
                        Buffer clone = buffer.clone();
                        String string = clone.readString(charset);
                        try {
                            JSONObject obj = new JSONObject(string);
                            int code = obj.optInt("code");
                            if (code == 200) {
                                String data = obj.optString("data");
                                // The signature covers the raw data text as returned by optString,
                                // and objKey must equal it exactly.
                                String sign = ApiSigner.sign(data);
                                // 校验数据
                                String objKey = obj.optString("objKey");
                                if (TextUtils.equals(objKey, sign)) {
                                    // new JSONObject(data) throws if data is not a JSON object.
                                    // The exception is caught below, so the original response is
                                    // returned.
                                    obj.put("obj", new JSONObject(data));
                                    ResponseBody responseBody = ResponseBody.create(contentType, obj.toString());
                                    Response.Builder builder = response.newBuilder();
                                    return builder.body(responseBody).build();
                                } else {
                                    Log.d("testXX", "=================登录失败，请检查您的账号信息！==================");
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("code", -1);
                                    jsonObject.put("msg", "登录失败，请检查您的账号信息！");
                                    // The replacement body reuses the original content type, and
                                    // newBuilder keeps the server's status and headers.
                                    ResponseBody responseBody = ResponseBody.create(contentType, jsonObject.toString());
                                    Response.Builder builder = response.newBuilder();
                                    return builder.body(responseBody).build();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("ResponseInterceptor", "onHttpResultResponse: 响应体为空");
                }
            }
        }
        return response;
    }
}
