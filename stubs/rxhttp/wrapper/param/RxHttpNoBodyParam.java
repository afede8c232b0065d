// Stand-in for the RxHttpNoBodyParam class that RxHttp's annotation processor generates
// (com.github.liujingxing.rxhttp, not served by any registry): a GET whose parameters go in the
// query.
package rxhttp.wrapper.param;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class RxHttpNoBodyParam extends RxHttp {

    RxHttpNoBodyParam(String url) {
        super(url);
    }

    public RxHttpNoBodyParam add(String key, Object value) {
        addParam(key, value);
        return this;
    }

    @Override
    protected Request buildRequest() {
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        for (String[] param : params) {
            query.addQueryParameter(param[0], param[1]);
        }
        return new Request.Builder().url(query.build()).get().build();
    }
}
