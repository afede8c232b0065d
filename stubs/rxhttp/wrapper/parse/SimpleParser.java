// Stand-in for RxHttp's SimpleParser (com.github.liujingxing.rxhttp, not served by any registry):
// reads the body of a 2xx response as JSON into the parser's type with Gson (a String type gets
// the body as it is). The type comes from the constructor or, for an anonymous subclass such as
// `object : SimpleParser<Model>() {}`, from its type argument.
package rxhttp.wrapper.parse;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.wrapper.utils.GsonUtil;

public class SimpleParser<T> implements Parser<T> {
    protected Type mType;

    protected SimpleParser() {
        mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public SimpleParser(Type type) {
        mType = type;
    }

    @Override
    public T onParse(Response response) throws IOException {
        String text;
        try (ResponseBody body = response.body()) {
            text = body.string();
        }
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.request().url() + ": " + text);
        }
        if (mType == String.class) {
            @SuppressWarnings("unchecked")
            T result = (T) text;
            return result;
        }
        return GsonUtil.fromJson(text, mType);
    }
}
