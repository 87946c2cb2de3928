// Stand-in for the media picker library (com.doris.media.picker, not served here): MediaUtils.scanFile scans a
// saved file into the media store, so galleries show it.
package com.doris.media.picker.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaUtils {

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
