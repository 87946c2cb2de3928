/*
 * Shows the stickers passed in by intent as a horizontally paged list, starting at the tapped one,
 * and lets the user collect or save the sticker on screen. Collection state is kept in the LitePal
 * table, matched by rawResName: the collect button inserts or deletes rows, and the icon is
 * refreshed after each swipe settles. Saving starts with an ad. When the ad closes, storage
 * permission is checked or requested, then the visible item's checkIcon drawable is written as a
 * PNG on a worker thread, and the result is shown back on the UI thread.
 */
package quan.ming.du.activity

import android.content.Context
import android.graphics.BitmapFactory

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.doris.media.picker.utils.permission.PermissionUtils
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions

import java.io.File

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_paster_detail.*

import org.jetbrains.anko.startActivity
import org.litepal.LitePal

import quan.ming.du.App
import quan.ming.du.R
import quan.ming.du.ad.AdActivity
import quan.ming.du.adapter.PasterDetailAdapter
import quan.ming.du.entity.StickerModel
import quan.ming.du.util.BitmapUtil

class PasterDetailActivity : AdActivity() {
    /**
     * Holds the intent list; it feeds the adapter and is searched to find the starting page.
     */
    private val stickers = ArrayList<StickerModel>()
    private lateinit var mAdapter: PasterDetailAdapter
    private lateinit var mLayoutManager: LinearLayoutManager

    override fun getLayoutId(): Int {
        return R.layout.activity_paster_detail
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Posting runs the permission check on a later turn of the UI thread, after the ad-close
        // callback has returned.
        topBar.post {
            checkStoragePermission()
        }
    }

    override fun init() {
        val model = intent.getParcelableExtra<StickerModel?>("model")
        val list = intent.getParcelableArrayListExtra<StickerModel>("models")
        // Both extras are required. Finishing here leaves mAdapter and mLayoutManager
        // uninitialised, so no code below may run.
        if (list.isNullOrEmpty() || model == null) {
            finish()
            return
        }
        stickers.addAll(list)
        topBar.addLeftBackImageButton().setOnClickListener { doOnBackPressed() }
        mLayoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        mAdapter = PasterDetailAdapter()
        recycler_pic.layoutManager = mLayoutManager
        recycler_pic.adapter = mAdapter
        // Snapping keeps one sticker filling the view, which is why the first visible position is
        // treated as the current item everywhere below.
        PagerSnapHelper().attachToRecyclerView(recycler_pic)
        mAdapter.setList(stickers)
        // indexOf compares with StickerModel equality. If nothing matches (-1), the list stays at
        // position 0 and the collect icon is not set here.
        val index = stickers.indexOf(model)
        if (index >= 0 && index < stickers.size) {
            recycler_pic.scrollToPosition(index)
            if (isNotCollected(model.rawResName)) {
                ib_collect.setImageResource(R.mipmap.edit_collect_normal)
            } else {
                ib_collect.setImageResource(R.mipmap.edit_collect_select)
            }
        }
        recycler_pic.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Acting only once scrolling is idle means the icon follows the page the snap
                // settled on, not pages passed mid-swipe.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val position = mLayoutManager.findFirstVisibleItemPosition()
                    if (position < 0 || position >= mAdapter.itemCount) {
                        return
                    }
                    val item = mAdapter.getItem(mLayoutManager.findFirstVisibleItemPosition())
                    if (isNotCollected(item.rawResName)) {
                        ib_collect.setImageResource(R.mipmap.edit_collect_normal)
                    } else {
                        ib_collect.setImageResource(R.mipmap.edit_collect_select)
                    }
                }
            }
        })
        ib_load.setOnClickListener {
            showAd()
        }
        ib_collect.setOnClickListener {
            val position = mLayoutManager.findFirstVisibleItemPosition()
            if (position < 0 || position >= mAdapter.itemCount) {
                showErrorTip("操作异常")
                return@setOnClickListener
            }
            val item = mAdapter.getItem(mLayoutManager.findFirstVisibleItemPosition())
            // Toggles: if no row has this rawResName, save() inserts one. Otherwise every matching
            // row is deleted, and clearSavedState marks the object unsaved so a later save()
            // inserts again.
            if (isNotCollected(item.rawResName)) {
                ib_collect.setImageResource(R.mipmap.edit_collect_select)
                item.save()
            } else {
                ib_collect.setImageResource(R.mipmap.edit_collect_normal)
                LitePal.deleteAll(StickerModel::class.java, "rawResName=?", item.rawResName)
                item.clearSavedState()
            }
        }
    }

    private fun checkStoragePermission() {
        if (hasStoragePermission()) {
            downloadCurrent()
        } else {
            PermissionUtils.requestPermissions(
                this,
                "用于下载素材至本地。",
                object : PermissionUtils.Callback {
                    override fun onGranted() {
                        downloadCurrent()
                    }
                },
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    private fun hasStoragePermission(): Boolean {
        // Either legacy write access or all-files access is enough.
        return XXPermissions.isGranted(mContext, Permission.WRITE_EXTERNAL_STORAGE)
                || XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE)
    }

    /**
     * Any row with the same rawResName counts as collected, even if there are several.
     */
    private fun isNotCollected(rawResName: String): Boolean {
        val collected =
            LitePal.where("rawResName=?", rawResName).find(StickerModel::class.java)
        return collected.isNullOrEmpty()
    }

    private fun downloadCurrent() {
        val position = mLayoutManager.findFirstVisibleItemPosition()
        if (position < 0 || position >= mAdapter.itemCount) {
            showErrorTip("操作异常")
            return
        }
        val item = mAdapter.getItem(mLayoutManager.findFirstVisibleItemPosition())
        // The saved image is the drawable whose id is stored in checkIcon.
        downloadSticker(item.checkIcon)
    }

    private fun downloadSticker(resId: Int) {
        showLoading("")
        val rootFolder = App.getInstance().getRootPath()
        // The file is named after the numeric resource id, so id 2131230850 becomes
        // "2131230850.png" in the app root folder.
        val outPath = rootFolder + "/" + resId + ".png"
        val outFile = File(outPath)
        // An existing file of that name ends the call as a success without rewriting it.
        if (outFile.exists()) {
            hideLoading()
            showSuccessTip("贴纸已下载~")
            return
        }
        // Decoding and writing run off the UI thread. A null result from saveBitmap is reported as
        // failure.
        thread {
            val bitmap = BitmapFactory.decodeResource(resources, resId)
            val saved = BitmapUtil.saveBitmap(this, bitmap, android.graphics.Bitmap.CompressFormat.PNG, rootFolder, outFile.name, 100)
            runOnUiThread {
                //切换为UI线程
                hideLoading()
                if (saved == null) showErrorTip("下载失败！") else showSuccessTip("下载成功~")
            }
        }
    }

    companion object Launcher {
        /**
         * Does nothing when ctx is null. models must contain model, or the detail screen cannot
         * open on it.
         */
        fun start(
            ctx: Context?,
            model: StickerModel,
            models: java.util.ArrayList<StickerModel>
        ) {
            ctx?.startActivity<PasterDetailActivity>(
                "model" to model,
                "models" to models
            )
        }
    }
}
