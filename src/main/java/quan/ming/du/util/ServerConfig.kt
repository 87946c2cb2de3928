/*
 * Callers append paths such as api/upload straight to baseUrl, so a new value must keep its
 * trailing slash.
 */
package quan.ming.du.util

/**
 * The one server setting: the base of the app's relative API paths, the policy pages and OCR.
 * The default is the server stand-in (stubs/server/StubServer.java) on this machine; tests set it
 * to a MockWebServer URL. It ends with "/".
 */
object ServerConfig {
    @JvmStatic
    var baseUrl: String = "http://127.0.0.1:8765/"
}
