// Stand-in for RxHttp 2.x (not served here; the `cahce` package name is the library's own): the cache
// modes the app names.
package rxhttp.wrapper.cahce;

public enum CacheMode {
    REQUEST_NETWORK_FAILED_READ_CACHE
}
