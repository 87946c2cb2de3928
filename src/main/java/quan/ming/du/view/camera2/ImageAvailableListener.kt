/*
 * Writes each image an ImageReader delivers to a new file under the app's image path on a worker
 * thread, then reports the final path or a failure to the helper's listener on the UI thread. At
 * sensor orientation 270 the file is mirrored, re-saved through ImageUtil and the first file
 * deleted; otherwise it goes to the media scanner.
 */
package quan.ming.du.view.camera2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ImageReader

import com.doris.media.picker.utils.MediaUtils

import java.io.FileOutputStream

import quan.ming.du.App
import quan.ming.du.util.FileUtil
import quan.ming.du.util.ImageUtil

/**
 * 保存图片回调
 */
internal class ImageAvailableListener(private val camera2HelperFace: Camera2HelperFace) : ImageReader.OnImageAvailableListener {
    override fun onImageAvailable(reader: ImageReader) {
        // The bytes are copied out here so the file can be written on a background thread; the
        // image is closed once they are out, whether or not that write succeeds.
        val image = reader.acquireNextImage()
        val buffer = image.planes[0].buffer
        // Sizing the array from remaining() makes get() copy exactly the unread bytes.
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        image.close()
        Thread(Runnable {
            try {
                val name = ImageUtil.createFileName()
                // Reassigned in the mirrored branch, so the listener gets the re-saved bitmap's
                // path.
                var filePath = App.getInstance().getImgPath() + "/" + name
                FileOutputStream(filePath).use { fos ->
                    fos.write(bytes)
                    fos.flush()
                }
                if (camera2HelperFace.mCameraSensorOrientation == 270) {
                    val degree = ImageUtil.getDegree(filePath)
                    val bitmap = BitmapFactory.decodeFile(filePath)

                    val matrix = Matrix()
                    matrix.postScale(-1f, 1f)   //镜像水平翻转
                    // A degree of 90 turns the flipped image by 270; 0 adds no turn.
                    if (degree != 0) {
                        matrix.postRotate(360 - degree.toFloat())
                    }

                    val mirroredBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height,
                            matrix, true)
                    val newPath = ImageUtil.saveBitmap(camera2HelperFace.mActivity, mirroredBitmap)
                    // The unmirrored file is removed so only the corrected copy is kept.
                    FileUtil.deleteFile(filePath)
                    filePath = newPath
                } else {
                    MediaUtils.scanFile(camera2HelperFace.mActivity, filePath)
                }

                camera2HelperFace.mActivity.runOnUiThread {
                    camera2HelperFace.mSavePictureListner?.onSavePictureSuccess(filePath)
                }
            } catch (e: Exception) {
                // Any failure in writing, decoding or saving ends here instead.
                e.printStackTrace()
                camera2HelperFace.mActivity.runOnUiThread {
                    camera2HelperFace.mSavePictureListner?.onSavePictureFail()
                }
            }
        }).start()
    }

}
