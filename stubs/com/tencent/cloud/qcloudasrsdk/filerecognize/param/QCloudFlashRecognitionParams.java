// Stand-in for Tencent's flash speech recognition SDK (com.tencent.cloud.qcloudasrsdk, not served here):
// QCloudFlashRecognitionParams, what to recognise: the path (a local file or a URL ffmpeg
// can read) and the voice format (not kept: ffmpeg reads the format from the file itself).
package com.tencent.cloud.qcloudasrsdk.filerecognize.param;

public class QCloudFlashRecognitionParams {

    private String mPath;

    public static QCloudFlashRecognitionParams defaultRequestParams() {
        return new QCloudFlashRecognitionParams();
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setVoiceFormat(String voiceFormat) {
    }

    public String getPath() {
        return mPath;
    }
}
