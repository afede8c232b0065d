// Stand-in for RxHttp's RxHttpPlugins (com.github.liujingxing.rxhttp, not served by any registry):
// the cache settings every request reads.
package rxhttp;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rxhttp.wrapper.cahce.CacheManager;
import rxhttp.wrapper.cahce.CacheMode;

public class RxHttpPlugins {
    private static CacheManager cache;
    private static CacheMode cacheMode;
    private static List<String> excludeCacheKeys = Collections.emptyList();

    public static void setCache(File directory, long maxSize, CacheMode mode) {
        cache = new CacheManager(directory, maxSize);
        cacheMode = mode;
    }

    /** Request parameters left out of the cache key (values that change on every call). */
    public static void setExcludeCacheKeys(String... keys) {
        excludeCacheKeys = Arrays.asList(keys);
    }

    public static CacheManager getCache() {
        return cache;
    }

    public static CacheMode getCacheMode() {
        return cacheMode;
    }

    public static List<String> getExcludeCacheKeys() {
        return excludeCacheKeys;
    }
}
