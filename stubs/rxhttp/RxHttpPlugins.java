// Stand-in for RxHttp 2.x (not served here): RxHttpPlugins. Nothing in the app
// reads a cached answer back, so the cache settings are taken and not kept.
package rxhttp;

import java.io.File;

import rxhttp.wrapper.cahce.CacheMode;

public class RxHttpPlugins {

    /**
     * Cache folder, its size limit and the cache mode.
     */
    public static void setCache(File dir, long maxSize, CacheMode mode) {
    }

    /**
     * Parameter names left out of cache keys.
     */
    public static void setExcludeCacheKeys(String... keys) {
    }
}
