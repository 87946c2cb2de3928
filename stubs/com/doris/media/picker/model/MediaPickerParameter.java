// Stand-in for the media picker library (com.doris.media.picker, not served here): MediaPickerParameter, what
// MediaPickerContract is asked to pick (image by default, audio or video) and the request code the result carries back.
package com.doris.media.picker.model;

public class MediaPickerParameter {

    private String mMimeType = "image/*";
    private int mRequestCode;

    public MediaPickerParameter image() {
        mMimeType = "image/*";
        return this;
    }

    public MediaPickerParameter audio() {
        mMimeType = "audio/*";
        return this;
    }

    public MediaPickerParameter video() {
        mMimeType = "video/*";
        return this;
    }

    public MediaPickerParameter requestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public int getRequestCode() {
        return mRequestCode;
    }
}
