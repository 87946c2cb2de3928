/*
 * Edits a picture by layering stickers over it, then merges the layers and hands back the path of
 * the saved image. init loads the picture, sizes the ImageView and the StickerView to one
 * aspect-fitted box, and fills two lists: a category row that swaps the grid's contents, and a
 * grid whose taps add a sticker and record it in stackUtils. Undo takes the current sticker off
 * the view, redo puts it back, and a deletion reported by the view drops it from the history; each
 * of these then refreshes the selected state of the undo and redo buttons. The confirm button only
 * shows an ad, and onAdClosed then starts the merge.
 */
package quan.ming.du.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.stickers.DrawableSticker
import com.zero.magicshow.stickers.StickerView
import com.zero.magicshow.stickers.Sticker
import com.zero.magicshow.stickers.StickerUtils
import kotlin.concurrent.thread
import quan.ming.du.App
import quan.ming.du.R
import quan.ming.du.adapter.StickerAdapter
import quan.ming.du.adapter.StickerTypeAdapter
import quan.ming.du.entity.StickerModel
import quan.ming.du.util.BitmapUtil
import quan.ming.du.util.NavigationStack

/**
 * Lets stickers be placed over a picture, with undo/redo history in stackUtils, and saves the
 * merged result as a JPEG. Implementing StickerView.OnDeleteStickerListener lets the sticker view
 * report deletions to onDeleteSticker().
 */
class PsStickerActivity : BasePsActivity(), StickerView.OnDeleteStickerListener {

    /**
     * Tracks the selected category; a change of selection decides which StickerModel list the
     * sticker grid shows.
     */
    private lateinit var mStickerTypeAdapter: StickerTypeAdapter
    /**
     * Grid of stickers; the checkIcon of a tapped item is what gets added to the sticker view.
     */
    private lateinit var mStickerAdapter: StickerAdapter
    /**
     * Assigned in init() only after checkPicturePath() lets init go on, and every handler that
     * reads it is wired up after that assignment.
     */
    private lateinit var stackUtils: NavigationStack<DrawableSticker>

    private fun onSureClick() {
        val stickerView = findViewById<StickerView>(R.id.sticker)
        // When isNoneSticker() is true the activity finishes without saving. Otherwise it merges the stickers
        // onto the picture on a worker thread.
        if (!stickerView.isNoneSticker()) {
            stickerView.isLocked = true
            showUncancelableLoading("")
            thread {
                // The base layer is the ImageView's bitmap, so the picture must already be shown:
                // the cast to BitmapDrawable relies on setImageBitmap in fitImageToContainer. The
                // top layer is the sticker view's own snapshot.
                val bitmap = BitmapUtil.overlayBitmap(
                    (this@PsStickerActivity.findViewById<ImageView>(
                        R.id.image
                    ).drawable as BitmapDrawable).bitmap,
                    this@PsStickerActivity.findViewById<StickerView>(R.id.sticker).createBitmap()
                )
                // The JPEG goes to the app's cache path, and the path saveJpg returns is what
                // returnPicture receives.
                val path = BitmapUtil.saveJpg(mContext, bitmap, App.getInstance().getCachePath())
                // The loading view is hidden and the result returned back on the UI thread, after
                // the merge and the save have both finished.
                this@PsStickerActivity.runOnUiThread {
                    hideLoading()
                    returnPicture(path)
                }
            }
        } else
            finish()
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Runs once the ad after the confirm tap has closed; posted so the save runs after the
        // current layout pass.
        this@PsStickerActivity.findViewById<QMUITopBarLayout>(R.id.topBar).post {
            triggerSureClick()
        }
    }

    /**
     * Dropping the deleted sticker from the history stops a later undo from popping a sticker that
     * is no longer on the view. Redo then follows canMove(false), the same check onRedoClick uses.
     */
    override fun onDeleteSticker(sticker: Sticker?) {
        stackUtils.remove(sticker as DrawableSticker)
        findViewById<QMUIAlphaImageButton>(R.id.qib_undo).setSelected(stackUtils.hasCurrent())
        findViewById<QMUIAlphaImageButton>(R.id.qib_redo).setSelected(stackUtils.canMove(false))
    }

    override fun init() {
        // When checkPicturePath() returns true, init stops here and no view is wired up.
        if (checkPicturePath()) {
            return
        }
        stackUtils = NavigationStack()
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("贴纸")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            onBackClick(it)
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightImageButton(
            R.drawable.ic_gou,
            R.id.qmui_topbar_item_right_back
        )
            .setOnClickListener {
                onRightButtonClick(it)
            }
        // On success the bitmap is shown and fitted, and on failure only an error tip appears.
        loadPicture(success = { bitmap ->
            onPictureLoaded(bitmap)
        }, fail = {
            showErrorTip("图片错误")
        })
        setupRecyclerViews()
        findViewById<QMUIAlphaImageButton>(R.id.qib_undo).setOnClickListener {
            onUndoClick(it)
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_redo).setOnClickListener {
            onRedoClick(it)
        }
        // Deletions made inside the sticker view come back through onDeleteSticker, which keeps
        // stackUtils in step.
        findViewById<StickerView>(R.id.sticker).setOnDeleteStickerListener(this)
    }

    private fun onPictureLoaded(bitmap: Bitmap) {
        showBitmap(bitmap)
    }

    private fun triggerSureClick() {
        onSureClick()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * The merge does not start here; it waits for onAdClosed.
     */
    private fun onRightButtonClick(view: View) {
        showAd()
    }

    private fun onUndoClick(view: View) {
        // also hands the same value to moveBack and then returns it, so state is the entry that
        // was current before the step back.
        val state = stackUtils.current().also { stackUtils.moveBack(it) }
        if (state != null) {
            // The popped sticker goes to remove() on the view. The buttons refresh even when there was
            // nothing to undo, and redo is always marked available.
            findViewById<StickerView>(R.id.sticker).remove(state)
        }
        val stickerView = findViewById<StickerView>(R.id.sticker)
        // The view is locked while the buttons are updated and unlocked afterwards, so it always
        // ends up unlocked.
        stickerView.isLocked = true
        findViewById<QMUIAlphaImageButton>(R.id.qib_undo).setSelected(stackUtils.hasCurrent())
        findViewById<QMUIAlphaImageButton>(R.id.qib_redo).setSelected(true)
        stickerView.isLocked = false
    }

    private fun onRedoClick(view: View) {
        // moveForward gives the sticker to put back, or null when there is nothing to redo.
        val state = stackUtils.moveForward()
        if (state != null) {
            // The sticker's placement is reset before addSticker() adds it back to the view.
            state.resetMatrix()
            findViewById<StickerView>(R.id.sticker).addSticker(state)
        }
        val stickerView = findViewById<StickerView>(R.id.sticker)
        stickerView.isLocked = true
        // Undo is marked available even when moveForward returned null.
        findViewById<QMUIAlphaImageButton>(R.id.qib_undo).setSelected(true)
        findViewById<QMUIAlphaImageButton>(R.id.qib_redo).setSelected(
            stackUtils.canMove(false)
        )
        stickerView.isLocked = false
    }

    override fun getLayoutId() = R.layout.activity_ps_sticker

    private fun showBitmap(bitmap: Bitmap) {
        // Posting to fl_picture delays the fit until the container has been laid out, so its width
        // and height are measured rather than zero.
        findViewById<FrameLayout>(R.id.fl_picture).post {
            fitImageToContainer(this, bitmap)
        }
    }

    private fun fitImageToContainer(activity: Activity, resource: Bitmap) {
        val picture = activity.findViewById<ImageView>(R.id.image)
        val layoutParams = picture.layoutParams
        val ratio = resource.width.toFloat() / resource.height.toFloat()
        val flPicture = activity.findViewById<FrameLayout>(R.id.fl_picture)
        // Wider-than-container pictures fill the width, and the others fill the height. For
        // example, a 2000x1000 bitmap (ratio 2.0) in a 1000x1500 frame (ratio 0.67) becomes
        // 1000x500, while a 1000x2000 bitmap (ratio 0.5) in a 1000x1000 frame becomes 500x1000.
        if (ratio > flPicture.width.toFloat() / flPicture.height.toFloat()) {
            layoutParams.width = flPicture.width
            layoutParams.height = (flPicture.width / ratio).toInt()
        } else {
            layoutParams.width = (ratio * flPicture.height).toInt()
            layoutParams.height = flPicture.height
        }
        picture.layoutParams = layoutParams
        picture.setImageBitmap(resource)
        // The sticker view gets the same size as the picture, so its createBitmap snapshot covers
        // the same box as the displayed image when the two are overlaid.
        val sticker = activity.findViewById<StickerView>(R.id.sticker)
        val stickerLayoutParams = sticker.layoutParams
        stickerLayoutParams.width = layoutParams.width
        stickerLayoutParams.height = layoutParams.height
        sticker.layoutParams = stickerLayoutParams
    }

    private fun setupRecyclerViews() {
        mStickerTypeAdapter = StickerTypeAdapter()
        mStickerTypeAdapter.setOnItemClickListener { adapter, view, position ->
            if (mStickerTypeAdapter.getSelectedPosition() != position) {
                mStickerTypeAdapter.setSelectedPosition(position)
                when (position) {
                    0 -> mStickerAdapter.setList(StickerModel.getStickerModel1())
                    1 -> mStickerAdapter.setList(StickerModel.getStickerModel2())
                    2 -> mStickerAdapter.setList(StickerModel.getStickerModel3())
                    3 -> mStickerAdapter.setList(StickerModel.getStickerModel4())
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler_sticker_type).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (findViewById<RecyclerView>(R.id.recycler_sticker_type)
            .itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        findViewById<RecyclerView>(R.id.recycler_sticker_type).adapter = mStickerTypeAdapter

        mStickerAdapter = StickerAdapter()
        mStickerAdapter.setOnItemClickListener { adapter, view, position ->
            StickerUtils.addDrawableSticker(
                this@PsStickerActivity.findViewById<StickerView>(R.id.sticker),
                mStickerAdapter.getItem(position).checkIcon
            ) { state -> stackUtils.push(state) }
            // After a new sticker, undo is enabled and redo is cleared.
            findViewById<QMUIAlphaImageButton>(R.id.qib_undo).setSelected(true)
            findViewById<QMUIAlphaImageButton>(R.id.qib_redo).setSelected(false)
        }
        findViewById<RecyclerView>(R.id.recycler_sticker).layoutManager =
            GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.recycler_sticker).adapter = mStickerAdapter
    }

    companion object Launcher {

        fun createIntent(context: Context?, picture: String): Intent {
            val intent = Intent(context, PsStickerActivity::class.java)
            // The picture path travels under the "pic" extra.
            intent.putExtra("pic", picture)
            return intent
        }

    }

}
