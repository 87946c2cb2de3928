/*
 * Applies the API's form-value encoding. value must not be null, because getBytes is called on it
 * directly.
 */
package quan.ming.du.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Form values sent to the app's API (see UrlMatcher) go out as Base64 of their UTF-8 bytes,
 * without line breaks. The server decodes them the same way.
 */
public class FormValueEncoder {

    public static String encode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
