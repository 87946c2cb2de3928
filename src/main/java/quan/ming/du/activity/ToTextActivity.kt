/*
 * Extracts text from an image, audio or video file passed in the intent and shows it in an
 * editable text box that can be copied or shared. init reads the MediaModel, checks the network,
 * then picks a route by its flag. Images are read on a worker thread, Base64-encoded and sent to
 * OcrUtil, whose result comes back through DistinguishCallback. Audio goes straight to
 * startRecognition, while video is first demuxed to an MP3 in the work directory. Files up to 5
 * MiB are recognized by local path and larger ones are uploaded first, and onRecognizeResult
 * parses the JSON reply into the text box.
 */
package quan.ming.du.activity

import VideoHandle.EpEditor
import VideoHandle.OnEditorListener

import android.app.Activity
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.EditText

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.cloud.qcloudasrsdk.filerecognize.QCloudFlashRecognizer
import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudFlashRecognitionParams

import java.io.File

import kotlin.concurrent.thread

import quan.ming.du.App
import quan.ming.du.R
import quan.ming.du.ad.AdActivity
import quan.ming.du.entity.MediaModel
import quan.ming.du.entity.ToTextModel
import quan.ming.du.util.Base64Encoder
import quan.ming.du.util.CountStatistics
import quan.ming.du.util.FileUtil
import quan.ming.du.util.NetworkUtil
import quan.ming.du.util.OcrCallback
import quan.ming.du.util.OcrUtil
import quan.ming.du.util.ShareHelper
import quan.ming.du.util.oss.OssUploader
import quan.ming.du.util.oss.UploadCallback

/**
 * 文字提取
 */
class ToTextActivity : AdActivity() {

    /**
     * Set to the original video path once transcoding succeeds, because mediaModel.path is then
     * replaced by the MP3 path.
     */
    private var sourcePath: String? = null

    /**
     * Assigned in init from the "model" extra, or a new MediaModel when the extra is absent; the
     * other methods read it, so none of them may run before init.
     */
    private lateinit var mediaModel: MediaModel

    private fun updateTitle(flag: Int) {
        // Flag 0 means image and 1 means audio; any other value, such as 2, is treated as video,
        // matching the routing in init.
        val title = when (flag) {
            0 -> "图片提取文字"
            1 -> "语音提取文字"
            else -> "视频提取文字"
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle(title)
    }

    /**
     * 视频转音频
     */
    private fun transcodeAudio() {
        showLoading("正在转换音频文件")
        // A unique name under the app work directory keeps repeated conversions from overwriting
        // each other's output.
        val outputPath = App.getInstance().getWorkDir() + "/" + FileUtil.generateUniqueName() + ".mp3"
        EpEditor.demuxer(mediaModel.path, outputPath, EpEditor.Format.MP3, object : OnEditorListener {
            override fun onProgress(progress: Float) {

            }

            override fun onSuccess() {
                runOnUiThread {
                    this@ToTextActivity.sourcePath = mediaModel.path
                    hideLoading()
                    // The model is rewritten to describe the MP3, so startRecognition sizes and
                    // recognizes the converted audio instead of the video.
                    mediaModel.path = outputPath
                    // sizeV is recomputed because the 5 MiB upload threshold must apply to the
                    // audio file, not the video.
                    mediaModel.sizeV = FileUtil.getFileSize(File(outputPath))
                    // The format sent to recognition is the text after the last ".", and lastIndexOf
                    // returns -1 when there is none, so "mp3" becomes substring(0) = "mp3";
                    // "clip.wav" would give "wav".
                    mediaModel.name = "mp3"
                    startRecognition()
                }
            }

            // There is no retry: the loading view is dropped and the screen stays open with an
            // empty text box.
            override fun onFailure() {
                runOnUiThread {
                    hideLoading()
                    ToastUtils.showShort("转换音频文件失败")
                }
            }
        })

    }

    /**
     * 上传文件
     */
    private fun uploadVideo() {
        showLoading("正在上传文件")
        val uploadManager = OssUploader.getInstance()
        // Only reached for files over 5 MiB; on success the uploaded URL replaces the local path
        // in the recognition request.
        uploadManager.upload(mediaModel.path, object : UploadCallback {
            override fun onSuccess(url: String) {
                hideLoading()
                recognizeAudio(url)
            }

            // Unlike the recognition errors, this dialog only dismisses itself and leaves the
            // screen open.
            override fun onFailure() {
                hideLoading()
                QMUIDialog.MessageDialogBuilder(this@ToTextActivity).apply {
                    setMessage("文件上传失败了！")
                    addAction("确定") { dialog, _ ->
                        dialog.dismiss()
                    }
                }.show()
            }
        })
    }

    /**
     * 图片提取文字
     */
    private fun recognizeImage() {
        showLoading("正在提取...")
        // File reading and encoding run off the UI thread, so UI changes from this worker go
        // through runOnUiThread or DistinguishCallback.
        thread {
            val imageBytes = FileUtil.readFileBytes(mediaModel.path)

            // A null byte array ends the worker early, so no OCR request is made.
            if (imageBytes == null) {
                runOnUiThread {
                    showErrorTip("文件错误")
                }
                return@thread
            }
            val image = Base64Encoder.encode(imageBytes)
            // The callback holds this activity, so its result lands in the same text box that the
            // audio route fills.
            OcrUtil.recognizeText(this@ToTextActivity, image, DistinguishCallback(this@ToTextActivity))
        }

    }

    /**
     * 视频/音频内容提取
     */
    private fun recognizeAudio(url: String?) {
        showLoading("正在提取文字")
        //设置请求回调
        val recognizer = QCloudFlashRecognizer(
            "YOUR_APP_ID",
            "YOUR_SECRET_ID",
            "YOUR_SECRET_KEY"
        )
        // Each call builds a new recognizer, and its result, with or without an exception, is
        // forwarded to onRecognizeResult.
        recognizer.setCallback { sender, result, e -> onRecognizeResult(sender, result, e) }
        val params = QCloudFlashRecognitionParams.defaultRequestParams()
        // A null url means the file was small enough to send from local storage, so the model's
        // own path is used.
        params.setPath(url ?: mediaModel.path)
        params.setVoiceFormat(
            mediaModel.name.substring(
                mediaModel.name.lastIndexOf(".") + 1
            )
        )
        recognizer.recognize(params)
    }

    /**
     * 识别结果回调
     */
    private fun onRecognizeResult(recognizer: QCloudFlashRecognizer, result: String?, e: Exception?) {
        // A null or empty body counts as failure whatever e holds, and the dialog's button closes
        // the screen.
        if (result == null || result.isEmpty()) {
            hideLoading()
            QMUIDialog.MessageDialogBuilder(this@ToTextActivity).apply {
                setMessage("转换失败")
                addAction("确定") { dialog, index ->
                    finishOnConfirm(dialog, index)
                }
            }.show()
        } else {
            val response = ToTextModel.getGsonModel(result)
            hideLoading()
            // Success needs code 0 and at least one flash result; only the first result's text is
            // shown, and the audio/video counter advances only here.
            if (response.code == 0 && response.flash_result?.isNotEmpty() == true) {
                findViewById<EditText>(R.id.et_text).setText(response.flash_result[0].text)
                CountStatistics.addCount("key_count_audio_vedia_text")
            } else {
                // The server's message is shown as it is, and confirming closes the screen.
                QMUIDialog.MessageDialogBuilder(this@ToTextActivity).apply {
                    setMessage(response.message)
                    addAction("确定") { dialog, index ->
                        finishOnResultError(dialog, index)
                    }
                }.show()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_to_text
    }

    override fun init() {

        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { view: View -> onBackClick(view) }
        // The fallback model still has to pass the path check below before any route starts.
        mediaModel = intent.getParcelableExtra<MediaModel>("model") ?: MediaModel()
        if (TextUtils.isEmpty(mediaModel.path)) {
            ToastUtils.showShort("文件有误")
            finish()
            return
        }
        updateTitle(mediaModel.flag)
        // Only the image route gets a retake button.
        if (mediaModel.flag == 0) {
            findViewById<QMUITopBarLayout>(R.id.topBar).addRightTextButton("重拍", R.id.retake).setOnClickListener { view: View? -> onRetakeClick(view) }
        }
        findViewById<QMUIAlphaImageButton>(R.id.iv_copy).setOnClickListener { view: View -> onCopyClick(view) }
        findViewById<EditText>(R.id.et_text).movementMethod = ScrollingMovementMethod.getInstance()
        // Connectivity is checked once before any route starts; without it nothing is read,
        // converted or uploaded.
        if (NetworkUtil.isNetworkConnected(this)) {
            when (mediaModel.flag) {
                0 -> {
                    recognizeImage()
                }
                2 -> {
                    transcodeAudio()
                }
                else -> {
                    startRecognition()
                }
            }
        } else {
            QMUIDialog.MessageDialogBuilder(this@ToTextActivity).apply {
                setMessage("网络不可用~")
                addAction("确定") { dialog, index ->
                    finishOnNetworkError(dialog, index)
                }
            }.show()
        }

        findViewById<QMUIAlphaImageButton>(R.id.iv_share).setOnClickListener { view: View -> onShareClick(view) }
    }

    /**
     * Files whose sizeV is at most 5 * 1024 * 1024 = 5,242,880 are recognized from the local path,
     * while a size of 6,000,000 goes through uploadVideo first. It is called from init for audio
     * and after transcoding for video.
     */
    private fun startRecognition() {
        //是否上传到云
        if (mediaModel.sizeV <= 5 * 1024 * 1024) {
            recognizeAudio(null)
        } else {
            uploadVideo()
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onCopyClick(view: View) {
        // The empty-text check keeps copy and share from acting on nothing; of the two, only share
        // trims the text.
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_text).text.toString())) {
            ToastUtils.showShort("无内容")
            return
        }
        ClipboardUtils.copyText(findViewById<EditText>(R.id.et_text).text.toString())
        ToastUtils.showShort("已复制到剪贴板")
    }

    private fun onShareClick(view: View) {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_text).text.toString())) {
            ToastUtils.showShort("无内容")
            return
        }
        ShareHelper.share(this, findViewById<EditText>(R.id.et_text).text.toString().trim())
    }

    private fun onRetakeClick(view: View?) {
        // Returns RESULT_OK to the launching screen before closing, so the caller can tell a
        // retake from a plain back press.
        setResult(Activity.RESULT_OK)
        finish()
    }


    /**
     * The three finish handlers behave the same way: each dismisses the dialog and then closes the
     * activity, ignoring index.
     */
    private fun finishOnNetworkError(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
        finish()
    }

    private fun finishOnConfirm(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
        finish()
    }

    private fun finishOnResultError(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
        finish()
    }

    /**
     * Holds the activity explicitly, and both methods post to the UI thread before touching views.
     */
    class DistinguishCallback(private val activity: ToTextActivity) : OcrCallback {
        override fun onSuccess(text: String) {
            activity.runOnUiThread {
                activity.hideLoading()
                // Empty text gives a toast rather than an error, and the image counter advances
                // only when text was found.
                if (text.isEmpty()) {
                    ToastUtils.showShort("未识别到内容")
                } else {
                    activity.findViewById<EditText>(R.id.et_text).setText(text)
                    CountStatistics.addCount("key_count_img_text")
                }
            }
        }

        override fun onError(msg: String) {
            activity.runOnUiThread {
                activity.hideLoading()
                activity.showErrorTip(msg)
            }
        }
    }

}
