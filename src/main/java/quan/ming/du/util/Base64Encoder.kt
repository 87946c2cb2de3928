/*
 * Converts raw bytes into Base64 text with Android's Base64 class.
 */
package quan.ming.du.util

import android.util.Base64

object Base64Encoder {

    /**
     * Base64 on one line, as the OCR request sends it.
     */
    @JvmStatic
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
