/*
 * Loads whole asset files as text, turning any failure into null.
 */
package quan.ming.du.util

import android.content.Context

/**
 * Reads text files from src/main/assets.
 */
object AssetReader {

    /**
     * The asset as UTF-8 text, or null when there is no context or it cannot be read.
     */
    @JvmStatic
    fun getString(context: Context?, fileName: String): String? {
        return try {
            // use closes the reader even when readText throws, and a null context ends the chain
            // with null and no exception.
            context?.assets?.open(fileName)?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
