// Stand-in for RxHttp's CacheMode (com.github.liujingxing.rxhttp, not served by any registry; the
// misspelt package is the library's own). Only the mode the app uses.
package rxhttp.wrapper.cahce;

public enum CacheMode {
    /** Ask the network first; when that fails, answer from the cache if it holds the request. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
