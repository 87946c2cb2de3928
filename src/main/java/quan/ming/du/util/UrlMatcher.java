/*
 * The prefix is read from ServerConfig on each call, so a new base URL takes effect at once.
 */
package quan.ming.du.util;

/**
 * The URLs that use the API protocol (encoded form values, signed answers): the app's own API
 * under ServerConfig's base URL.
 */
public class UrlMatcher {

    public static boolean matches(String url) {
        return url.startsWith(ServerConfig.getBaseUrl() + "api/");
    }
}
