/*
 * Computes the lowercase hex SHA-256 value that a signed answer's data is checked against.
 */
package quan.ming.du.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The signature of an API answer's data: hex SHA-256 of the data followed by the secret the app
 * shares with its server.
 */
public class SignatureHelper {

    private static final String SECRET = "quan.ming.du";

    public static String sign(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((data + SECRET).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x formats each byte as unsigned with a leading zero, so 0x0A becomes "0a" and
                // the result is always 64 characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
