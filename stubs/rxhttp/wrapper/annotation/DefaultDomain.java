// Stand-in for RxHttp's @DefaultDomain (com.github.liujingxing.rxhttp, not served by any registry):
// marks the static String field whose value is put before every relative request URL.
package rxhttp.wrapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface DefaultDomain {
}
