/*
 * Shows a horizontally paged list of pictures starting at the chosen one, and lets the user
 * collect, uncollect or download the picture on screen. Each action uses
 * findFirstVisibleItemPosition, which PagerSnapHelper keeps on the single page in view. Collect
 * state lives in LitePal as PicModel rows matched by wallpaperId, and isNotCollected queries it
 * again after every settled scroll to keep the collect icon in step. A download passes through an
 * ad first: the button calls showAd, onAdClosed posts onDownloadClick, and that method checks or
 * requests storage permission before downloadImage fetches the file with RxHttp.
 */
package quan.ming.du.activity

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.doris.media.picker.utils.permission.PermissionUtils
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions

import java.io.File

import kotlinx.android.synthetic.main.activity_pic_detail.*

import org.jetbrains.anko.startActivity
import org.litepal.LitePal

import quan.ming.du.App
import quan.ming.du.R
import quan.ming.du.ad.AdActivity
import quan.ming.du.adapter.PicDetailAdapter
import quan.ming.du.entity.PicModel
import quan.ming.du.util.CountStatistics
import quan.ming.du.util.FileUtil

import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp

/**
 * 图片详情
 */
class PicDetailActivity : AdActivity() {


    companion object Launcher {
        /**
         * Both values travel as intent extras and are read back in init with getParcelableExtra; a
         * null context makes the call a no-op.
         */
        fun launch(context: Context?, model: PicModel, models: ArrayList<PicModel>) {
            context?.startActivity<PicDetailActivity>(
                "model" to model,
                "models" to models
            )
        }
    }

    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var picAdapter: PicDetailAdapter

    /**
     * Local copy of the models extra, filled once in init and handed to the adapter.
     */
    private val pics = arrayListOf<PicModel>()



    override fun onAdClosed() {
        super.onAdClosed()
        // Runs once the ad after a download tap has closed; posted so the download runs after the
        // pending layout, when findFirstVisibleItemPosition can report the shown page.
        topBar.post {
            onDownloadClick()
        }
    }

    override fun init() {

        var target = intent.getParcelableExtra<PicModel>("model")
        var models = intent.getParcelableArrayListExtra<PicModel>("models")
        // A missing target or an empty or missing list leaves nothing to show, so the activity
        // closes before any view is set up.
        if (models.isNullOrEmpty() || target == null) {
            finish()
            return
        }
        pics.addAll(models)
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackClick(it)
        }
        layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        picAdapter = PicDetailAdapter()
        recycler_pic.layoutManager = layoutManager
        recycler_pic.adapter = picAdapter
        val pagerSnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(recycler_pic)
        picAdapter.setList(pics)
        val index = pics.indexOf(target)
        // indexOf relies on PicModel equality and returns -1 when target is absent; in that case
        // the list stays at position 0 and the collect icon is not set here.
        if (index in 0 until pics.size) {
            recycler_pic.scrollToPosition(index)
            if (isNotCollected(target.wallpaperId.toString())) {
                ib_collect.setImageResource(R.drawable.ic_collect_no)
            } else {
                ib_collect.setImageResource(R.drawable.ic_collect)
            }
        }

        recycler_pic.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The snapped page is known only once scrolling settles, so the collect icon is
                // refreshed from the database at that point for that page's wallpaperId.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    if (firstVisibleItemPosition >= 0 && firstVisibleItemPosition < picAdapter.itemCount) {
                        val item =
                            picAdapter.getItem(layoutManager.findFirstVisibleItemPosition())
                        if (isNotCollected(item.wallpaperId.toString())) {
                            ib_collect.setImageResource(R.drawable.ic_collect_no)
                        } else {
                            ib_collect.setImageResource(R.drawable.ic_collect)
                        }
                    }
                }
            }
        })

        ib_load.setOnClickListener {
            onDownloadButtonClick(it)
        }

        ib_collect.setOnClickListener {
            onCollectClick(it)
        }

    }

    override fun getLayoutId(): Int = R.layout.activity_pic_detail


    /**
     * 下载当前图片到本地
     */
    private fun onDownloadClick(){
        // Either write or manage storage permission starts the download at once; otherwise it
        // starts only from onGranted, and a denial does nothing further.
        if (hasStoragePermission()){
            downloadCurrentImage()
        }else{
            PermissionUtils.requestPermissions(
                this,
                "用于下载素材至本地。",
                object : PermissionUtils.Callback {
                    override fun onGranted() {
                        downloadCurrentImage()
                    }
                },
                Permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    private fun downloadCurrentImage(){
        // The page is read when the download runs; with an empty or not yet laid out list the
        // position is -1, and an error tip is shown instead.
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        if (firstVisibleItemPosition >= 0 && firstVisibleItemPosition < picAdapter.itemCount) {
            val item = picAdapter.getItem(layoutManager.findFirstVisibleItemPosition())
            downloadImage(item.img)
        }else{
            showErrorTip("操作异常")
        }
    }

    /**
     * 下载图片
     */
    private fun downloadImage(url:String){
        showLoading("")
        val destDir = App.getInstance().getDownloadPath()
        // The name keeps the last URL segment together with its leading slash, so .../a/b.jpg
        // gives /b.jpg, which is then joined onto the download directory.
        val index = url.lastIndexOf("/")
        val fileName = url.substring(index)
        val path = "$destDir/$fileName"
        val file = File(path)
        // A file already on disk counts as downloaded without a new fetch, so the download counter
        // is raised in both branches.
        if (file.exists()) {
            hideLoading()
            showSuccessTip("图片已下载~")
            CountStatistics.addCount("key_count_img_download")
        } else {
            // RxLife.toMain delivers the result on the main thread and ties the request to this
            // activity's lifecycle, so the loading dialog and the tips are touched only from the
            // UI thread.
            RxHttp.get(url).asDownload(path).to(
                RxLife.toMain(this)
            ).subscribe({
                hideLoading()
                // The media scan runs only if the file really exists, and it makes the picture
                // visible to gallery apps.
                if (file.exists()) {
                    FileUtil.scanMediaFile(this, path)
                }
                showSuccessTip("下载成功~")
                CountStatistics.addCount("key_count_img_download")
            }, {
                hideLoading()
                showErrorTip("下载失败！")
            })
        }
    }

    /**
     * 检测是否有读写权限
     */
    private fun hasStoragePermission():Boolean{
        return XXPermissions.isGranted(mContext,Permission.WRITE_EXTERNAL_STORAGE) || XXPermissions.isGranted(mContext,Permission.MANAGE_EXTERNAL_STORAGE)
    }

    private fun onBackClick(v:View){
        doOnBackPressed()
    }

    /**
     * 下载按钮点击
     */
    private fun onDownloadButtonClick(v:View){
        // The download is not started here; it begins in onAdClosed after the ad closes.
        showAd("key_count_img_download")
    }

    /**
     * 点击收藏
     */
    private fun onCollectClick(v:View){
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        if (firstVisibleItemPosition >= 0 && firstVisibleItemPosition < picAdapter.itemCount) {
            val item = picAdapter.getItem(layoutManager.findFirstVisibleItemPosition())
            val wallpaperId = item.wallpaperId.toString()
            // This toggles the state: a picture that is not collected is inserted as a PicModel
            // row, while a collected one has every row with its wallpaperId deleted.
            if (isNotCollected(wallpaperId)){
                // 没有收藏 所以显示收藏按钮
                ib_collect.setImageResource(R.drawable.ic_collect)
                item.save()
            }else{
                ib_collect.setImageResource(R.drawable.ic_collect_no)
                LitePal.deleteAll(PicModel::class.java,"wallpaperId=?",wallpaperId)
                // clearSavedState marks the in-memory item as unsaved, so a later tap on the same
                // object inserts a new row instead of treating it as already stored.
                item.clearSavedState()
            }
        }else{
            showErrorTip("操作异常")
        }
    }


    /**
     * 是否尚未收藏
     */
    private fun isNotCollected(wallpaperId:String):Boolean{
        // A null result or no matching rows counts as not collected; one or more rows with this
        // wallpaperId count as collected.
        val picModels = LitePal.where("wallpaperId=?", wallpaperId).find(PicModel::class.java)
        return picModels == null || picModels.isEmpty()
    }
}
