/*
 * File helpers for copying a file byte by byte, creating folders and deleting them recursively,
 * reading a whole file into memory, reporting file size, making timestamp-plus-random names, and
 * asking the media scanner to index a path. Most methods catch their exceptions and report failure
 * through a false, null or 0 return instead of throwing. deleteFolder calls itself for subfolders
 * and deleteFile for plain files.
 */
package quan.ming.du.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 文件操作工具类。
 */
public class FileUtil {

    private static final String TAG = "";

    /**
     * 复制文件
     *
     * @param oldPath 原文件路径
     * @param newPath 目标文件路径
     */
    public static boolean copyFile(String oldPath, String newPath) {
        FileInputStream inStream = null;
        FileOutputStream fs = null;
        try {
            File oldfile = new File(oldPath);
            // Only an existing, readable regular file is copied. Otherwise nothing is written and
            // the method falls through to return false.
            if (oldfile.exists() && oldfile.isFile() && oldfile.canRead()) {
                // 文件存在时
                inStream = new FileInputStream(oldPath);
                // 输入流 inputStream 读取的文件写入到输出流 fs 里面
                fs = new FileOutputStream(newPath);
                // Copies in 1 KB chunks, writing only the bytes each read returned. A 2500-byte
                // file, for example, goes out as 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int length;
                // 读取字节信息
                while ((length = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, length);
                }
                // The finally block closes these streams again; closing an already closed file
                // stream has no further effect.
                inStream.close();
                fs.flush();
                fs.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 出错时也关闭两个流
            try {
                if (inStream != null) inStream.close();
                if (fs != null) fs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 新建目录
     */
    public static String createFolder(String folderPath) {
        // The outcome is reported as a status message, not a boolean, so callers learn the result
        // only by reading the text.
        String txt = "创建文件夹";
        File myFilePath = new File(folderPath);
        if (!myFilePath.exists()) {
            if (!myFilePath.mkdirs()) {
                txt = txt + "失败";
            } else {
                txt = txt + "成功";
            }
        } else if (myFilePath.isFile()) {
            // 已存在同名普通文件时仍尝试创建目录
            if (!myFilePath.mkdirs()) {
                txt = txt + "失败";
            } else {
                txt = txt + "成功";
            }
        } else {
            txt = "文件夹已存在，无需创建";
        }
        return txt;
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String path) {
        // An empty path, or a path with nothing at it, counts as deleted and gives true. Only a
        // failed delete of an existing entry gives false.
        if (TextUtils.isEmpty(path)) return true;
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    /**
     * 删除文件夹
     */
    public static boolean deleteFolder(String deleteThisPath) {
        boolean chk = true;
        // A null path throws NullPointerException here, unlike deleteFile, which accepts null.
        if (!deleteThisPath.endsWith(File.separator)) {
            // 如果不包含文件分隔符，添加文件分隔符
            deleteThisPath = deleteThisPath + File.separator;
        }

        File dirFile = new File(deleteThisPath);
        if (dirFile.exists() && dirFile.isDirectory()) {
            // Children are removed depth first, and the first failure stops the loop. listFiles
            // gives null on an I/O error; that case is treated like an empty folder.
            File[] files = dirFile.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        // 删除子文件
                        chk = deleteFile(files[i].getAbsolutePath());
                        if (!chk) {
                            break;
                        }
                    } else if (files[i].isDirectory()) {
                        // 删除子目录
                        chk = deleteFolder(files[i].getAbsolutePath());
                        if (!chk) {
                            break;
                        }
                    }
                }
            }
            // After any child fails, the folder itself is left in place and false is returned.
            if (!chk) {
                return false;
            }
            // A directory can be deleted only once it is empty, which is why this comes after the
            // loop.
            return dirFile.delete();
        } else {
            // A missing path or a plain file is not deleted; it is only logged, and false is
            // returned.
            logDebug("deleteFolder(): ", "", deleteThisPath, "");
            return false;
        }

    }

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
     * A missing file gives 0. For a directory, length() has no defined meaning.
     */
    public static long getFileSize(File file) {
        long size = 0L;

        try {
            if (file.exists()) {
                size = file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    /**
     * 生成默认的唯一文件名
     */
    public static String generateUniqueName() {
        return generateUniqueName("");
    }

    /**
     * 生成唯一文件名
     *
     * @param fmtStr 日期格式
     */
    public static String generateUniqueName(String fmtStr) {
        // A null or empty format falls back to yyyyMMdd_HHmmss. The suffix is always five digits:
        // nextDouble is below 1, so the product truncates to at most 89999, and adding 10000 gives
        // a value in 10000..99999.
        if (TextUtils.isEmpty(fmtStr)) {
            fmtStr = "yyyyMMdd_HHmmss";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(fmtStr, Locale.CHINA);
        Date date = Calendar.getInstance().getTime();
        String strDate = dateFormat.format(date);
        String rnd = String.valueOf((int) (new Random().nextDouble() * 90000.0) + 10000);
        return strDate + "_" + rnd;
    }

    /**
     * 读取文件字节数据
     */
    public static byte[] readFileBytes(String path) {
        try {
            File file = new File(path);
            // The output buffer is presized to the file length. A missing or unreadable file ends
            // in the catch, which makes the method return null.
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream((int) file.length());
            try (BufferedInputStream inStream = new BufferedInputStream(new FileInputStream(file))) {
                int buf_size = 1024;
                byte[] buffer = new byte[buf_size];
                int len;
                while (-1 != (len = inStream.read(buffer, 0, buf_size))) {
                    byteStream.write(buffer, 0, len);
                }
            }
            return byteStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void scanMediaFile(Context context, String path) {
        try {
            // The completion callback is empty, so the scan runs in the background and the caller
            // is never told when it finishes.
            MediaScannerConnection.scanFile(context, new String[] { path }, null, (path1, uri) -> { });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
