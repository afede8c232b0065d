/*
 * Configures the global RxHttp client from an Application. It builds an OkHttp client with cookies
 * saved under the external cache directory, 10-second timeouts, the SSL settings from HttpsUtils,
 * and a header interceptor followed by a response interceptor. It then turns on debug logging and
 * a disk cache.
 */
package app.core.ui.common.util;

import app.databinding.ui.list.base.HeaderInterceptor;
import app.databinding.ui.list.base.ResponseInterceptor;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.ssl.HttpsUtils;

public class RxHttpInitializer {
    static {
        new OkHttpClient.Builder().build();
    }

    public static void initRxHttp(Application application) {
        CookieStore persistentCookieJar = new CookieStore(new File(application.getExternalCacheDir(), "RxHttpCookie"));

        HttpsUtils.SSLParams sslConfig = HttpsUtils.getSslSocketFactory();

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(persistentCookieJar)//使用Cookie
                .connectTimeout(10, TimeUnit.SECONDS)//连接超时时间
                .readTimeout(10, TimeUnit.SECONDS)//读取超时时间
                .writeTimeout(10, TimeUnit.SECONDS)//写入超时时间
                .sslSocketFactory(sslConfig.sSLSocketFactory, sslConfig.trustManager)
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new ResponseInterceptor())
                .build();

        RxHttp.init(okHttpClient);

        RxHttp.setDebug(true, true);

        File cacheDir = new File(application.getExternalCacheDir(), "RxHttpCache");

        // The cache holds up to 100000 bytes; requests go to the network and read the cache only
        // when the network fails.
        RxHttpPlugins.setCache(cacheDir, 100000, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);

        // A "time" parameter is left out of cache keys, so requests that differ only in it share
        // one entry.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }


}
