/*
 * Keeps one integer per feature key in the count_statistics preferences file and can write them
 * all to logcat.
 */
package quan.ming.du.util

import android.content.Context
import android.util.Log

import quan.ming.du.App

/**
 * Counts uses of a feature per key (key_count_img_download, key_count_img_edit, key_count_img_text,
 * key_count_audio_vedia_text); the counts are kept across restarts.
 */
object CountStatistics {

    private const val PREFS_NAME = "count_statistics"

    @JvmStatic
    fun addCount(key: String) {
        val prefs = PrefsHelper(App.getInstance(), PREFS_NAME)
        // A key never counted reads as 0, so its first addCount stores 1.
        prefs.putInt(key, prefs.getInt(key, 0) + 1)
    }

    /**
     * Reports every count kept so far to the log.
     */
    @JvmStatic
    fun report() {
        // Reads the file directly, so it lists every key stored there, whatever its type.
        val counts = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).all
        for ((key, count) in counts) {
            Log.i("CountStatistics", "$key=$count")
        }
    }
}
