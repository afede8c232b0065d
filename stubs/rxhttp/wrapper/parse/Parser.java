// Stand-in for RxHttp's Parser (com.github.liujingxing.rxhttp, not served by any registry): turns
// an OkHttp response into the value a request emits.
package rxhttp.wrapper.parse;

import java.io.IOException;

import okhttp3.Response;

public interface Parser<T> {
    T onParse(Response response) throws IOException;
}
