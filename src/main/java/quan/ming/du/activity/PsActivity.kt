/*
 * Shows a photo and lets the user chain edits (drawing, text, stickers) through other activities,
 * keeping every edited file path in a list with position marking the current one. Each editor gets
 * the current path and returns a new one in the "pic" extra, which is appended and made current.
 * Saving goes through an ad: the save button calls showAd, and onAdClosed posts saveImage, which
 * copies the current file into the image folder.
 */
package quan.ming.du.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.doris.media.picker.utils.MediaUtils
import com.github.chrisbanes.photoview.PhotoView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlin.concurrent.thread
import quan.ming.du.App
import quan.ming.du.R
import quan.ming.du.ad.AdActivity
import quan.ming.du.util.BitmapUtil
import quan.ming.du.util.CountStatistics
import quan.ming.du.util.FileUtil
import android.graphics.BitmapFactory

/**
 * 照片编辑(自绘、添加文字、贴纸)
 * */
class PsActivity : AdActivity() {
    
    /**
     * Holds only views that were found, so a missing id is looked up again on each call.
     */
    val viewCache = mutableMapOf<Int, View>()
    
    override fun getLayoutId(): Int = R.layout.activity_ps
    
    /**
     * Posting on the top bar queues the save to run on the UI thread after the ad-close callback
     * returns.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        (findCachedView(R.id.topBar) as QMUITopBarLayout).post {
            saveImage()
        }
    }
    
    private val paths = ArrayList<String>()
    /**
     * Index into paths of the image on screen; 0 means only the original is loaded, so there is
     * nothing to save.
     */
    private var position = 0
    
    override fun init() {
        val pic = intent.getStringExtra("pic")
        (findCachedView(R.id.topBar) as QMUITopBarLayout).setTitle("照片编辑")
        (findCachedView(R.id.topBar) as QMUITopBarLayout).addRightImageButton(R.mipmap.save, R.id.compose_save).setOnClickListener {
            if (position == 0) {
                showWarningTip("未修改图片，无需保存")
            } else {
                showAd("key_count_img_edit")
            }
        }
        (findCachedView(R.id.topBar) as QMUITopBarLayout).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        if (pic.isNullOrEmpty()) return
        paths.add(pic)
        loadBitmap(pic, true)
        // Any result that is not RESULT_OK, or has no "pic" extra, leaves paths and position
        // unchanged.
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val editedPath = result.data?.getStringExtra("pic")
                if (editedPath.isNullOrEmpty()) {
                    return@registerForActivityResult
                }
                // 丢弃当前位置之后的编辑记录
                if (position < paths.size - 1) {
                    for (i in paths.size - 1 downTo position + 1) {
                        paths.removeLast()
                    }
                }
                loadBitmap(editedPath, false)
                paths.add(editedPath)
                position = paths.size - 1
            }
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // 清除图片缓存
        FileUtil.deleteFolder(App.getInstance().getCachePath())
    }
    
    /**
     * Each editor is started with the current image, and its result is handled by the launcher
     * registered in init.
     */
    fun psBtnClick(v: View) {
        if (v == findCachedView(R.id.qib_boodle)) {
            val i = Intent(this, PhotoDrawActivity::class.java)
            i.putExtra("pic", paths[position])
            resultLauncher.launch(i)
        } else if (v == findCachedView(R.id.qib_text)) {
            resultLauncher.launch(AddTextActivity.newIntent(mContext, paths[position]))
        } else if (v == findCachedView(R.id.qib_add_paster)) {
            resultLauncher.launch(PsStickerActivity.createIntent(mContext, paths[position]))
        }
    }
    
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
    
    /**
     * 加载图片
     * @param path 文件路径
     * @param init 是否是初始化
     * */
    private fun loadBitmap(path: String, init: Boolean) {
        showLoading("")
        // Decodes on a worker thread and switches back to the UI thread to hide loading and show
        // the bitmap or the error tip.
        thread {
            var bitmap = BitmapFactory.decodeFile(path)
            runOnUiThread {
                hideLoading()
                if (bitmap != null) {
                    (findCachedView(R.id.photo_view) as PhotoView).setImageBitmap(bitmap)
                } else {
                    showErrorTip("图片有误")
                }
            }
        }
    }
    
    /**
     * 保存图片
     * */
    private fun saveImage() {
        showLoading("正在保存")
        thread {
            // The copy gets a newly generated jpg name, so earlier saves are not overwritten.
            val savePath = App.getInstance().getImgPath() + "/" + BitmapUtil.generateJpgName()
            val copied = FileUtil.copyFile(paths[position], savePath)
            runOnUiThread {
                hideLoading()
                if (copied) {
                    CountStatistics.addCount("key_count_img_edit")
                    // Registers the new file with the media scanner so it appears in the gallery;
                    // the screen closes only after a successful copy.
                    MediaUtils.scanFile(mContext, savePath)
                    Toast.makeText(
                        this,
                        "保存成功",
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                } else {
                    showErrorTip("保存失败，请检查图片是否有误")
                }
            }
        }
    }
    
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>
}
