/*
 * Hosts three tool buttons that lead, after storage or camera permission checks, to different
 * screens. One picker launcher, set up in initKotlinWidget, serves every media pick. The request
 * code given to launchPicker picks the media kind, then comes back on the result to choose where
 * the path goes: code 1 opens PsActivity, while codes 2 and 3 build a MediaModel for
 * ToTextActivity as audio or video. Images are picked straight from their button, ib_tool2 opens
 * PhotographActivity, and audio or video is first offered through a two-item menu shown from
 * runPendingAction.
 */
package quan.ming.du.fragment

import android.Manifest
import android.graphics.Color
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.doris.media.picker.utils.permission.PermissionUtils
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import java.io.File
import org.jetbrains.anko.support.v4.startActivity
import quan.ming.du.R
import quan.ming.du.activity.PhotographActivity
import quan.ming.du.activity.PsActivity
import quan.ming.du.activity.ToTextActivity
import quan.ming.du.ad.AdFragment
import quan.ming.du.entity.MediaModel
import quan.ming.du.util.FileUtil

class ToolsFragment : AdFragment(), View.OnClickListener {

    /**
     * Assigned only in initKotlinWidget, so calling launchPicker before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pickerMedia: ActivityResultLauncher<MediaPickerParameter>

    override fun initKotlinWidget() {
        super.initKotlinWidget()
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("工具").setTextColor(Color.WHITE)
        // AndroidX allows registerForActivityResult only before the fragment is started, so this
        // call must stay in a setup path that runs that early. Results whose isPicker is false are
        // dropped with no action.
        pickerMedia =
            registerForActivityResult(MediaPickerContract()) { result: MediaPickerResult ->
                if (result.isPicker) {
                    // Any code other than 1 or 2 takes the video branch, not only 3. For example,
                    // a result with code 3 calls openToTextEditor(path, false).
                    when (result.requestCode) {
                        1 -> {
                            startActivity<PsActivity>("pic" to result.firstPath)
                        }
                        2 -> {
                            openToTextEditor(result.firstPath, true)
                        }
                        else -> {
                            // 默认：3 视频（或未区分）
                            openToTextEditor(result.firstPath, false)
                        }
                    }
                }
            }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_tool2).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_tool1).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_tool3).setOnClickListener(this)
    }

    private fun launchPicker(requestCode: Int) {
        val param = MediaPickerParameter().apply {
            // The same code is stored on the parameter, so the result callback can tell the flows
            // apart. For example, 2 asks for audio and later opens the editor with isAudio true.
            when(requestCode) {
                1 -> image()
                2 -> audio()
                3 -> video()
                else -> image()
            }
        }
        pickerMedia.launch(param.requestCode(requestCode))
    }

    /**
     * 打开文字编辑页
     *
     * @param path    文件路径
     * @param isAudio true 表示音频，false 表示视频
     */
    private fun openToTextEditor(path: String, isAudio: Boolean) {
        // The name is the text after the last slash, so "/sdcard/a/b.mp3" gives "b.mp3". A path
        // with no slash gives an empty name.
        val i = path.lastIndexOf("/")
        val name = if (i != -1) {
            path.substring(i + 1)
        } else {
            ""
        }
        val model = MediaModel().apply {
            this.path = path
            this.name = name
            // The flag is 1 for audio and 2 for video. sizeV reads this.path, so path must be
            // assigned before it.
            flag = if (isAudio) 1 else 2
            sizeV = FileUtil.getFileSize(File(this.path))
        }
        startActivity<ToTextActivity>("model" to model)
    }

    override fun runPendingAction() {
        // Only the audio/video menu appears here; the pick itself waits for the user's choice in
        // that menu.
        mHandler.post { showExtractDialog() }
    }

    private fun showExtractDialog() {
        val builder = QMUIDialog.MenuDialogBuilder(mContext)
        builder.addItems(arrayOf("提取音频文字", "提取视频文字"), { dialog, which ->
            dialog.dismiss()
            // Menu index 0 maps to request code 2 (audio) and index 1 to code 3 (video). The
            // dialog is dismissed before permissions are checked.
            when (which) {
                0 -> startPickWithPermission(2)
                1 -> startPickWithPermission(3)
            }
        })
        builder.show()
    }

    override fun onClick(v: View?) {
        // Each branch looks its view up again and matches it against v, so every id here must also
        // be given this listener in initKotlinWidget.
        when (v) {
            requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_tool1) -> {
                startPickWithPermission(1)
            }
            // This branch needs both CAMERA and storage, unlike the picker flows, which check
            // storage alone. When either is missing, both are requested and PhotographActivity
            // opens in onGranted.
            requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_tool2) -> {
                // 图片文字提取：需要相机权限
                if (XXPermissions.isGranted(mContext, Manifest.permission.CAMERA) &&
                    hasStoragePermission()
                ) {
                    startActivity<PhotographActivity>()
                } else {
                    PermissionUtils.requestPermissions(this, "用于拍摄或选择本地文件进行图片文字提取。",
                        object : PermissionUtils.Callback {
                            override fun onGranted() {
                                startActivity<PhotographActivity>()
                            }
                        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
            requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_tool3) -> {
                // ib_tool3 does not open a picker here; it goes through requestPendingAction first.
                requestPendingAction()
            }
        }
    }

    /**
     * With storage access the picker opens at once; otherwise the onGranted() callback launches it with
     * the same request code. CAMERA is passed along with storage.
     */
    private fun startPickWithPermission(requestCode: Int) {
        if (hasStoragePermission()) {
            launchPicker(requestCode)
        } else {
            PermissionUtils.requestPermissions(this, "用于拍摄或选择本地文件进行图片编辑、图片和音视频文字提取。",
                object : PermissionUtils.Callback {
                    override fun onGranted() {
                        launchPicker(requestCode)
                    }
                }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Either legacy write access or all-files access counts, so holding only
     * MANAGE_EXTERNAL_STORAGE is enough to skip the request.
     */
    private fun hasStoragePermission(): Boolean {
        return XXPermissions.isGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                XXPermissions.isGranted(mContext, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tool
    }
}
