/*
 * Shows a live camera preview for taking a photo or picking one from the gallery, then opens
 * TakePhotoResultActivity with the resulting image path. init puts a flash toggle on the top bar,
 * registers the media picker launcher and creates Camera2HelperFace on the preview texture view,
 * with this activity as its face and save listener. A capture goes through takePic, and the helper
 * answers with onSavePictureSuccess or onSavePictureFail. A picked gallery image reaches the same
 * openResultPage path. onDestroy releases the camera and then the helper's thread.
 */
package quan.ming.du.activity

import android.graphics.Color
import android.view.View
import android.widget.ImageButton

import androidx.activity.result.ActivityResultLauncher

import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract

import kotlinx.android.synthetic.main.activity_photograph.*

import org.jetbrains.anko.startActivity

import quan.ming.du.R
import quan.ming.du.ad.AdActivity
import quan.ming.du.view.camera2.Camera2HelperFace

class PhotographActivity : AdActivity(), Camera2HelperFace.FaceDetectListener,Camera2HelperFace.SavePictureListner {

    private lateinit var camera2HelperFace: Camera2HelperFace
    /**
     * Holds the flash state the helper reports, not just the requested value, and picks which
     * flash icon is shown.
     */
    private var flashOn: Boolean = false
    private var busy = false
    private lateinit var pickerLauncher: ActivityResultLauncher<MediaPickerParameter>

    override fun getLayoutId(): Int = R.layout.activity_photograph

    override fun isTranslucent(): Boolean = false

    override fun init() {
        topBar.addRightImageButton(R.drawable.camera_flash_off,R.id.tb_back1)
        val flashButton = topBar.findViewById<ImageButton>(R.id.tb_back1)
        flashButton.setOnClickListener {
            // The new state is taken from the helper's return value, so the icon follows what the
            // helper reports rather than the tap itself.
            flashOn = camera2HelperFace.flash(!flashOn)
            if (busy){
                return@setOnClickListener
            }
            if (!flashOn){
                flashButton.setImageResource(R.drawable.camera_flash_off)
            }else{
                flashButton.setImageResource(R.drawable.camera_flash_on)
            }
        }

        topBar.findViewById<ImageButton>(R.id.tb_back1).setColorFilter(Color.WHITE)


        // Only a real pick (isPicker) opens the result page, using the first selected path; a
        // cancelled picker does nothing.
        pickerLauncher = registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker) {
                //图片
                openResultPage(result.firstPath)
            }
        }
        camera2HelperFace = Camera2HelperFace(this, auto_fit_texture_view)

        camera2HelperFace.setFaceDetectListener(this)
        camera2HelperFace.setSavePictureListner(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        camera2HelperFace.releaseCamera()
        camera2HelperFace.releaseThread()
    }

    override fun onFaceDetect(hasFace: Boolean, faceCount: Int) {

    }

    override fun onSavePictureFail() {
        showErrorTip("拍摄异常！")
    }

    override fun onSavePictureSuccess(path: String) {
        openResultPage(path)
    }

    private fun openResultPage(path:String){
        startActivity<TakePhotoResultActivity>(
            "pic" to path
        )
    }


    /**
     * Routes by the clicked view: the album button opens the picker, the shutter captures, and
     * close finishes the activity; any other view is ignored.
     */
    fun photographBtnClick(v:View){
        when(v){
            qib_ablum -> {
                // 从相册中选择
                pickerLauncher.launch(MediaPickerParameter())
            }
            qib_photograph1 -> {
                //拍照
                camera2HelperFace.takePic()
            }
            it_close -> {
                finish()
            }
        }
    }
}
