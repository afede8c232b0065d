// Stand-in for the RxHttp class that RxHttp's annotation processor generates
// (com.github.liujingxing.rxhttp, not served by any registry): the shared OkHttpClient, the request
// factories, and asClass/asParser, which run the call on Schedulers.io() and emit the parsed body.
// Relative URLs get the app's @DefaultDomain field put before them; absolute ones stay as they are.
package rxhttp.wrapper.param;

import app.databinding.ui.list.media.ApiUrls;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheManager;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.parse.Parser;
import rxhttp.wrapper.parse.SimpleParser;

public abstract class RxHttp {
    private static final String TAG = "RxHttp";
    private static OkHttpClient client;
    private static boolean debug;
    private static boolean segmentPrint;

    protected final String url;
    protected final List<String[]> params = new ArrayList<>();

    protected RxHttp(String url) {
        this.url = addDomainIfAbsent(url);
    }

    public static void init(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** debug logs each request and response under the tag RxHttp; segmentPrint splits long logs. */
    public static void setDebug(boolean debug, boolean segmentPrint) {
        RxHttp.debug = debug;
        RxHttp.segmentPrint = segmentPrint;
    }

    public static RxHttpNoBodyParam get(String url) {
        return new RxHttpNoBodyParam(url);
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url);
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return asParser(new SimpleParser<T>(type));
    }

    public <T> Observable<T> asParser(Parser<T> parser) {
        return Observable.<T>create(emitter -> {
            Request request = buildRequest();
            Call call = getClient().newCall(request);
            emitter.setCancellable(call::cancel);
            try {
                Response response = execute(call, request);
                emitter.onNext(parser.onParse(response));
                emitter.onComplete();
            } catch (Throwable e) {
                // After a dispose the failure (the cancelled call) has no one to go to.
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    protected abstract Request buildRequest();

    private Response execute(Call call, Request request) throws IOException {
        log("--> " + request.method() + " " + request.url() + " " + paramsText());
        CacheManager cache = RxHttpPlugins.getCache();
        Response response;
        if (cache != null && RxHttpPlugins.getCacheMode() == CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE) {
            String key = cacheKey();
            try {
                response = call.execute();
                if (response.isSuccessful()) {
                    response = cache.put(response, key);
                }
            } catch (IOException e) {
                Response cached = call.isCanceled() ? null : cache.get(request, key);
                if (cached == null) {
                    log("<-- " + request.url() + " " + e);
                    throw e;
                }
                response = cached;
            }
        } else {
            response = call.execute();
        }
        if (debug) {
            log("<-- " + response.code() + " " + request.url() + "\n"
                    + response.peekBody(Long.MAX_VALUE).string());
        }
        return response;
    }

    /** The URL with every parameter but the excluded ones as a query. */
    private String cacheKey() {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (String[] param : params) {
            if (!RxHttpPlugins.getExcludeCacheKeys().contains(param[0])) {
                builder.addQueryParameter(param[0], param[1]);
            }
        }
        return builder.build().toString();
    }

    private String paramsText() {
        StringBuilder text = new StringBuilder();
        for (String[] param : params) {
            text.append(text.length() == 0 ? "" : "&").append(param[0]).append('=').append(param[1]);
        }
        return text.toString();
    }

    protected void addParam(String key, Object value) {
        params.add(new String[]{key, value == null ? "" : String.valueOf(value)});
    }

    private static void log(String message) {
        if (!debug) {
            return;
        }
        int step = segmentPrint ? 3 * 1024 : message.length();
        for (int i = 0; i < message.length(); i += step) {
            Log.d(TAG, message.substring(i, Math.min(message.length(), i + step)));
        }
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private static String addDomainIfAbsent(String url) {
        if (url.startsWith("http")) {
            return url;
        }
        String domain = defaultDomain();
        if (domain.endsWith("/") && url.startsWith("/")) {
            return domain + url.substring(1);
        }
        if (domain.endsWith("/") || url.startsWith("/")) {
            return domain + url;
        }
        return domain + "/" + url;
    }

    /**
     * The value of the field marked @DefaultDomain, as the generated class reads it.
     */
    private static String defaultDomain() {
        return ApiUrls.baseUrl;
    }
}
