/*
 * Keeps settings in mutable statics. fetchSupportQq fills supportQq in the background, so readers
 * see an empty string until an answer arrives.
 */
package app.databinding.ui.list.media;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.core.Observable;
import rxhttp.wrapper.param.RxHttp;

/**
 * App-wide settings: the Umeng key (the server may replace it at launch) and the support QQ shown
 * on the about page.
 */
public class AppConfig {
    public static boolean enabled = true;
    public static String supportQq = "";
    public static String clientKey = "YOUR_UMENG_APP_KEY";

    /**
     * Asks the backend for the support QQ; on failure the previous value stays.
     */
    public static void fetchSupportQq() {
        // Nothing is sent until subscribe below, and the form carries only the package name.
        Observable<JsonObject> call = RxHttp.postForm("api/querySupportQq")
                .add("packageName", "com.jaldedex.ringtone.maker")
                .asClass(JsonObject.class);
        call.subscribe(result -> {
            // Only a present, non-null obj replaces supportQq; an answer without one leaves the
            // earlier value as it was.
            if (result.has("obj") && !result.get("obj").isJsonNull()) {
                supportQq = result.get("obj").getAsString();
            }
        }, Throwable::printStackTrace);
    }
}
