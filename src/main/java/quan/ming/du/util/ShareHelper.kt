/*
 * Opens the system share sheet with plain text. The chooser titled 分享到 appears even when a default
 * app is set.
 */
package quan.ming.du.util

import android.content.Context
import android.content.Intent

/**
 * 分享文本
 */
object ShareHelper {

    @JvmStatic
    fun share(context: Context, text: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(intent, "分享到"))
    }
}
