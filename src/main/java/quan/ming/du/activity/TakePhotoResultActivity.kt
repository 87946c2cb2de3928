/*
 * Shows a photo named by the "pic" extra and, after an ad, opens ToTextActivity on it. The extract
 * button only calls showAd, and onAdClosed builds a MediaModel from imagePath and launches the
 * text screen through resultLauncher. A RESULT_OK coming back closes this screen too, while any
 * other result leaves it open.
 */
package quan.ming.du.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import java.io.File
import quan.ming.du.R
import quan.ming.du.ad.AdActivity
import quan.ming.du.entity.MediaModel
import quan.ming.du.util.FileUtil

class TakePhotoResultActivity : AdActivity() {
    /**
     * Stays empty when the intent carries no "pic" extra.
     */
    private var imagePath: String = ""
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>

    override fun onAdClosed() {
        super.onAdClosed()
        // ToTextActivity is opened once the ad after the extract tap has closed.
        this@TakePhotoResultActivity.findViewById<QMUITopBarLayout>(R.id.topBar).post {
            launchTextActivity()
        }
    }

    private fun launchTextActivity() {
        val model = MediaModel()
        // For "/a/b/c.jpg" the last slash is at index 4, so the name is "c.jpg". A path with no
        // slash gives an empty name.
        val slashIndex = imagePath.lastIndexOf("/")
        val fileName: String = if (slashIndex != -1) {
            imagePath.substring(slashIndex + 1)
        } else {
            ""
        }
        model.path = imagePath
        model.name = fileName
        model.flag = 0
        // The size is read from the file at the stored path.
        model.sizeV = FileUtil.getFileSize(File(model.path))
        val toTextIntent = Intent(this, ToTextActivity::class.java)
        toTextIntent.putExtra("model", model)
        // resultLauncher is set in init(), which must run before this.
        resultLauncher.launch(toTextIntent)
    }

    override fun init() {
        this@TakePhotoResultActivity.findViewById<QMUITopBarLayout>(R.id.topBar)
            .setTitle("图片文字提取")
        this@TakePhotoResultActivity.findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()
            .setOnClickListener {
                onBackClick(it)
            }
        // The launcher's callback hands every result to onResultReceived.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onResultReceived(it)
        }
        imagePath = intent.getStringExtra("pic") ?: ""
        // Glide loads the path into result_img; an empty path still reaches the load call.
        Glide.with(this).load(imagePath).into(this@TakePhotoResultActivity.findViewById<ImageView>(R.id.result_img))
        this@TakePhotoResultActivity.findViewById<QMUIAlphaImageButton>(R.id.img_btn)
            .setOnClickListener {
                onExtractClick(it)
            }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    override fun getLayoutId() = R.layout.activity_take_photo_result

    private fun onExtractClick(view: View) {
        // The button only shows the ad for "key_count_img_text"; the extraction screen is opened
        // from onAdClosed.
        showAd("key_count_img_text")
    }

    private fun onResultReceived(result: ActivityResult) {
        // Only RESULT_OK closes this screen; a cancelled text screen returns here.
        if (result.resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

}
