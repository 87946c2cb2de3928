package quan.ming.du.util

import android.app.Activity
import android.graphics.Bitmap

/**
 * Helpers for the pictures the camera takes.
 */
object ImageUtil {

    /**
     * A new JPEG file name, dated to the second.
     */
    @JvmStatic
    fun createFileName(): String = "IMG_" + FileUtil.generateUniqueName() + ".jpg"

    /**
     * The rotation recorded in the picture's Exif data, in degrees.
     */
    @JvmStatic
    fun getDegree(path: String): Int = BitmapUtil.getExifRotation(path)

    /**
     * Saves the bitmap as a JPEG in the image folder, scans it, and returns its path; throws when
     * it cannot be saved.
     */
    @JvmStatic
    fun saveBitmap(activity: Activity, bitmap: Bitmap): String = BitmapUtil.saveJpg(activity, bitmap)
}
