/*
 * Draws one bitmap over another, builds image file names, writes bitmaps to disk as PNG or JPEG,
 * and reads the EXIF rotation of an image file. Every save helper funnels into saveBitmap.
 * saveBitmap compresses the bitmap to a file, asks MediaUtils to scan the new file, and returns
 * its absolute path, or null when writing fails. The two-argument savePng and saveJpg choose the
 * folder from App: the cache folder for PNG and the image folder for JPEG.
 */
package quan.ming.du.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.doris.media.picker.utils.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import quan.ming.du.App;

/**
 * 图片文件相关工具类。
 */
public class BitmapUtil {

    private static final String TAG = "";

    /**
     * 叠加两张位图
     *
     * @param src     原始图片
     * @param overlay 覆盖图片
     * @return 叠加后的图片
     */
    public static Bitmap overlayBitmap(Bitmap src, Bitmap overlay) {
        // A null source gives null. A null overlay returns the source object itself rather than a
        // new bitmap, so callers cannot count on a fresh copy in that case.
        if (src == null) return null;
        if (overlay == null) return src;

        final int srcWidth = src.getWidth();
        final int srcHeight = src.getHeight();
        final int olWidth = overlay.getWidth();
        final int olHeight = overlay.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own to the source size, so the aspect ratio is not kept. For
        // example, a 100x50 overlay on a 400x400 source scales by 4 across and 8 down.
        float scaleWidth = ((float) srcWidth) / olWidth;
        float scaleHeight = ((float) srcHeight) / olHeight;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newOverlay = Bitmap.createBitmap(overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), matrix, true);

        // The source is drawn first and the stretched overlay second, both at the origin, so the
        // overlay covers it exactly.
        Bitmap result = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(newOverlay, 0, 0, null);
        canvas.save();
        canvas.restore();
        return result;
    }

    /**
     * The name is IMG_ followed by FileUtil's timestamp and five-digit random suffix, then the
     * extension.
     */
    public static String generateJpgName() {
        return "IMG_" + FileUtil.generateUniqueName() + ".jpg";
    }

    public static String generatePngName() {
        return "IMG_" + FileUtil.generateUniqueName() + ".png";
    }

    /**
     * 保存bitmap到指定路径
     *
     * @param bitmap          要保存的图片
     * @param compressFormat  文件格式
     * @param filepath        文件路径，不带文件名。
     * @param filename        文件名
     * @param compressQuality 压缩质量
     * @return 保存后的路径；保存失败时为 null
     */
    public static String saveBitmap(Context context, Bitmap bitmap, Bitmap.CompressFormat compressFormat, String filepath, String filename, int compressQuality) {
        // The folder must already exist. If it does not, opening the stream throws, which the
        // catch turns into null. An existing file with the same name is overwritten.
        File filePic = new File(filepath, filename);
        try (FileOutputStream fos = new FileOutputStream(filePic)) {
            // compress returns false when the bitmap cannot be encoded, and that case also yields
            // null.
            if (!bitmap.compress(compressFormat, compressQuality, fos)) {
                return null;
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // This runs only after try-with-resources has closed the stream, so the media scan sees
        // the complete file.
        String savePath = filePic.getAbsolutePath();
        MediaUtils.scanFile(context, savePath);
        logDebug("saveBitmap(): ", savePath);
        return savePath;
    }

    /**
     * Joins all arguments with no separator and logs them at debug level; null or empty varargs
     * log an empty string.
     */
    private static void logDebug(String... str) {
        StringBuilder stringBuilder = new StringBuilder();
        if (str != null && str.length > 0) {
            for (String s : str) {
                stringBuilder.append(s);
            }
        }
        Log.d(TAG, stringBuilder.toString());
    }

    /**
     * 获取Exif的角度旋转信息
     */
    public static int getExifRotation(String filePath) {
        // The result stays 0 in three cases: normal orientation, any orientation other than the
        // three plain rotations (mirrored values included), and a file that cannot be read,
        // because the IOException is only printed.
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 保存Png到指定路径
     */
    public static String savePng(Context context, Bitmap bitmap, String filepath) {
        // PNG is lossless, so the quality value 100 has no effect on the output here.
        return saveBitmap(context, bitmap, Bitmap.CompressFormat.PNG, filepath, generatePngName(), 100);
    }

    public static String savePng(Context context, Bitmap bitmap) {
        return savePng(context, bitmap, App.getInstance().getCachePath());
    }

    /**
     * 保存Jpg到指定路径
     */
    public static String saveJpg(Context context, Bitmap bitmap, String filepath) {
        return saveBitmap(context, bitmap, Bitmap.CompressFormat.JPEG, filepath, generateJpgName(), 100);
    }

    public static String saveJpg(Context context, Bitmap bitmap) {
        return saveJpg(context, bitmap, App.getInstance().getImgPath());
    }
}
