/*
 * Decodes the image file at path on the calling thread. It then switches to the UI thread, hides
 * the loading view, and passes the bitmap to event, or shows an error tip when decoding fails.
 */
package quan.ming.du.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory

internal class LoadBitmapAction(private val path: String, private val activity: BasePsActivity, private val event: (bitmap: Bitmap) -> Unit) : () -> Unit {
    override fun invoke() {
        val bitmap = BitmapFactory.decodeFile(path)
        activity.runOnUiThread {
            activity.hideLoading()
            if (bitmap != null){
                event(bitmap)
            }else{
                activity.showErrorTip("图片有误")
            }
        }
    }
}
