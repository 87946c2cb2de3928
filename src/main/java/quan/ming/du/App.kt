/*
 * Holds the running application as a reachable singleton, sets up the LitePal database and the
 * HTTP layer once at start, and hands out the folders that screens write into. Every path getter
 * goes through folder(), so each call creates its directory when missing and returns the absolute
 * path. All subfolders sit under the root that getRootPath() picks.
 */
package quan.ming.du

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import java.io.File

import org.litepal.LitePal

import quan.ming.du.util.HttpInitializer

/**
 * The application: one instance, the folders the screens write to and the set-up that runs once.
 */
class App : Application() {

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun getInstance(): App = instance
    }

    override fun onCreate() {
        super.onCreate()
        // instance is set before the library setup, so code those calls reach through
        // getInstance() finds it. Because it is lateinit, reading it before onCreate throws.
        instance = this
        LitePal.initialize(this)
        HttpInitializer.init(this)
    }

    /**
     * 复制文本到剪贴板
     */
    fun copyText(text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }

    /**
     * The app's own storage: external files when there is external storage, internal otherwise.
     */
    fun getRootPath(): String = folder(getExternalFilesDir(null) ?: filesDir)

    fun getDownloadPath(): String = folder(File(getRootPath(), "download"))

    fun getCachePath(): String = folder(File(getRootPath(), "cache"))

    fun getWorkDir(): String = folder(File(getRootPath(), "work"))

    /**
     * Where saved, edited and taken pictures go.
     */
    fun getImgPath(): String = folder(File(getRootPath(), "img"))

    // Created when asked for, so a folder deleted in between (PsActivity clears the cache) is back.
    private fun folder(dir: File): String {
        dir.mkdirs()
        return dir.absolutePath
    }
}
