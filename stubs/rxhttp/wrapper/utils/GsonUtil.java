// Stand-in for RxHttp's GsonUtil (com.github.liujingxing.rxhttp, not served by any registry): the
// one Gson that reads responses and writes JSON.
package rxhttp.wrapper.utils;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
