// Stand-in for RxHttp 2.x (not served here): RxHttpPlugins (named `i0` as the app calls it). The cache
// settings are recorded; nothing in the app reads a cached answer back.
package rxhttp;

import java.io.File;

import rxhttp.wrapper.cahce.CacheMode;

public class i0 {

    private static File cacheDir;
    private static long cacheMaxSize;
    private static CacheMode cacheMode;
    private static String[] excludeCacheKeys = new String[0];

    /**
     * Cache folder, its size limit and the cache mode.
     */
    public static void h(File dir, long maxSize, CacheMode mode) {
        cacheDir = dir;
        cacheMaxSize = maxSize;
        cacheMode = mode;
    }

    /**
     * Parameter names left out of cache keys.
     */
    public static void j(String... keys) {
        excludeCacheKeys = keys;
    }
}
