// Stand-in for the media picker library (com.doris.media.picker, not served here): MediaPickerContract opens the
// system's content picker (ACTION_GET_CONTENT) for the parameter's mime type and turns the returned Uri into a file
// path: a file:// Uri gives its path, a content:// Uri is copied into the cache folder first. The request code the
// picker was launched with comes back in the result.
package com.doris.media.picker.result.contract;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.activity.result.contract.ActivityResultContract;

import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaPickerContract extends ActivityResultContract<MediaPickerParameter, MediaPickerResult> {

    private Context mContext;
    private int mRequestCode;

    @Override
    public Intent createIntent(Context context, MediaPickerParameter input) {
        mContext = context.getApplicationContext();
        mRequestCode = input.getRequestCode();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(input.getMimeType());
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    @Override
    public MediaPickerResult parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null || intent.getData() == null) {
            return new MediaPickerResult(false, mRequestCode, "");
        }
        String path = toPath(intent.getData());
        if (path == null) {
            return new MediaPickerResult(false, mRequestCode, "");
        }
        return new MediaPickerResult(true, mRequestCode, path);
    }

    private String toPath(Uri uri) {
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = mContext.getContentResolver();
        File dir = new File(mContext.getCacheDir(), "picker/" + System.currentTimeMillis());
        dir.mkdirs();
        File file = new File(dir, displayName(resolver, uri));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            Log.w("MediaPickerContract", "cannot copy " + uri, e);
            return null;
        }
        return file.getAbsolutePath();
    }

    /** the picked file's name, so its extension (the format) is kept */
    private String displayName(ContentResolver resolver, Uri uri) {
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return new File(cursor.getString(0)).getName();
            }
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        return "picked" + (extension != null ? "." + extension : "");
    }
}
