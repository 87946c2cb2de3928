// Stand-in for the media picker library (com.doris.media.picker, not served here): MediaPickerResult, what the
// picker returned: whether a file was picked, the request code it was asked with, and the picked file's path.
package com.doris.media.picker.result;

public class MediaPickerResult {

    private final boolean mPicker;
    private final int mRequestCode;
    private final String mFirstPath;

    public MediaPickerResult(boolean picker, int requestCode, String firstPath) {
        mPicker = picker;
        mRequestCode = requestCode;
        mFirstPath = firstPath;
    }

    public boolean isPicker() {
        return mPicker;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public String getFirstPath() {
        return mFirstPath;
    }
}
