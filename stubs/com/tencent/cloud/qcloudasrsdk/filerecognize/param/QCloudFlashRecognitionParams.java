// Stand-in for Tencent's flash speech recognition SDK (com.tencent.cloud.qcloudasrsdk, not served here):
// QCloudFlashRecognitionParams, what to recognise. l() defaultRequestParams, D(String) setPath (a local file or a URL
// ffmpeg can read), F(String) setVoiceFormat (not kept: ffmpeg reads the format from the file itself).
package com.tencent.cloud.qcloudasrsdk.filerecognize.param;

public class QCloudFlashRecognitionParams {

    private String mPath;

    public static QCloudFlashRecognitionParams l() {
        return new QCloudFlashRecognitionParams();
    }

    public void D(String path) {
        mPath = path;
    }

    public void F(String voiceFormat) {
    }

    public String getPath() {
        return mPath;
    }
}
