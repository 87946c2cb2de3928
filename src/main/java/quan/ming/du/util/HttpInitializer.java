/*
 * Sets up the OkHttpClient that RxHttp uses. It gets a cookie store and a response cache under the
 * app's external cache directory, 10-second timeouts, two interceptors, and debug logging. init
 * has to run before RxHttp requests can rely on this setup.
 */
package quan.ming.du.util;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import quan.ming.du.base.FormParamInterceptor;
import quan.ming.du.base.ResponseInterceptor;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.RxHttp;

public class HttpInitializer {

    static {
        new OkHttpClient.Builder().build();
    }

    /**
     * 初始化。
     */
    public static void init(Application app) {
        File externalCacheDir = app.getExternalCacheDir();
        File sdCookieDir = new File(externalCacheDir, "RxHttpCookie");

        // Interceptors run in the order they are added, so FormParamInterceptor sees each request
        // before ResponseInterceptor does, and sees each response after it.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                //设置生成的默认OkHttpClient参数
                .cookieJar(new CookieStore(sdCookieDir))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new FormParamInterceptor())
                .addInterceptor(new ResponseInterceptor());

        RxHttp.init(builder.build());

        RxHttp.setDebug(true, true);

        File sdCacheDir = new File(externalCacheDir, "RxHttpCache");
        // The cache is limited to 100000 bytes. In this mode each request goes to the network, and
        // the cached answer is read only when the network call fails.
        RxHttpPlugins.setCache(sdCacheDir, 100000L, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);

        // A parameter named time is left out of cache keys, so requests that differ only in that
        // value share one cache entry.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }
}
