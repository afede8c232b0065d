// Stand-in for the RxHttpFormParam class that RxHttp's annotation processor generates
// (com.github.liujingxing.rxhttp, not served by any registry): a POST whose parameters go in an
// application/x-www-form-urlencoded body.
package rxhttp.wrapper.param;

import okhttp3.FormBody;
import okhttp3.Request;

public class RxHttpFormParam extends RxHttp {

    RxHttpFormParam(String url) {
        super(url);
    }

    public RxHttpFormParam add(String key, Object value) {
        addParam(key, value);
        return this;
    }

    @Override
    protected Request buildRequest() {
        FormBody.Builder body = new FormBody.Builder();
        for (String[] param : params) {
            body.add(param[0], param[1]);
        }
        return new Request.Builder().url(url).post(body.build()).build();
    }
}
