/*
 * Lets the user draw over an image whose file path arrives in the "pic" extra, then returns the
 * saved result's path under the same key. init reads the path, wires the top bar, size bar and
 * tool buttons, and starts showImage, which decodes the file on a worker thread and builds the
 * DoodleView back on the UI thread. When the view reports ready, it takes its colour from the
 * adapter's selected entry and its size from penSize. That adapter is assigned by setupColorList,
 * which runs after showImage returns but before the posted UI-thread callback can run. Pen and
 * eraser keep separate sizes, and the selected state of ib_pen decides which of the two the size
 * bar changes.
 */
package quan.ming.du.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.hzw.doodle.DoodleColor
import cn.hzw.doodle.DoodlePen
import cn.hzw.doodle.DoodleShape
import cn.hzw.doodle.DoodleView
import cn.hzw.doodle.IDoodleListener
import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.DoodleOnTouchGestureListener
import cn.hzw.doodle.DoodleTouchDetector
import cn.hzw.doodle.core.IDoodleItem

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlin.concurrent.thread

import quan.ming.du.R
import quan.ming.du.ad.AdActivity
import quan.ming.du.adapter.BaseCheckPositionAdapter
import quan.ming.du.entity.ResModel
import quan.ming.du.util.BitmapUtil
import quan.ming.du.view.ColorPickerDialog

class PhotoDrawActivity : AdActivity(), View.OnClickListener {
    private var mPicture: String = ""

    /**
     * Entry 0 is always drawn as the colour-picker button whatever its value; only entries from 1
     * on are colour swatches.
     */
    private lateinit var colorAdapter: BaseCheckPositionAdapter<Int, BaseViewHolder>

    private var doodleView: DoodleView? = null
    private var gestureListener: DoodleOnTouchGestureListener? = null

    /**
     * Stroke widths are stored as 5 plus the size bar's progress, so the default 5 matches
     * progress 0.
     */
    private var penSize = 5

    private var eraserSize = 5

    private fun setupColorList() {
        findViewById<RecyclerView>(R.id.rv_color).layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val colorData = ResModel.getColorData()
        colorAdapter = object :
            quan.ming.du.adapter.BaseCheckPositionAdapter<Int, BaseViewHolder>(
                R.layout.item_color,
                colorData
            ) {
            override fun convert(holder: BaseViewHolder, item: Int) {
                // The first cell shows the picker icon and hides the swatch and check mark, so it
                // never looks like a selected colour.
                if (holder.adapterPosition == 0) {
                    holder.setImageResource(R.id.iv_result, R.mipmap.ic_color_picker)
                    holder.setVisible(R.id.iv_result, true)
                    holder.setVisible(R.id.iv_select, false)
                    holder.setGone(R.id.os_color, true)
                } else {
                    holder.setVisible(R.id.iv_result, false)

                    // The check mark follows the adapter's selected position, so only one swatch
                    // shows it.
                    holder.setVisible(
                        R.id.iv_select,
                        colorAdapter.getSelectedPosition() == holder.adapterPosition
                    )
                    holder.setGone(R.id.os_color, false)
                    holder.setBackgroundColor(R.id.os_color, item)
                }
            }

        }
        findViewById<RecyclerView>(R.id.rv_color).adapter = colorAdapter
        colorAdapter.setOnItemClickListener { adapter, view, position ->
            if (position == 0) {
                colorAdapter.setSelectedPosition(position)
                showColorPicker()
            } else {
                // The doodle colour changes only when setSelectedPosition returns true.
                if (colorAdapter.setSelectedPosition(position)) {
                    doodleView?.setColor(DoodleColor(colorAdapter.getItem(position)))
                }
            }

        }
        // Starts on the first real colour, because position 0 is the picker.
        colorAdapter.setSelectedPosition(1)
    }

    private fun initDoodleView(bitmap: Bitmap) {
        // Clears any earlier doodle view so a rebuilt one replaces it instead of stacking on top.
        findViewById<FrameLayout>(R.id.fl_doodle).removeAllViews()
        doodleView = object : DoodleView(
            mContext, bitmap,
            object : IDoodleListener {
                override fun onSaved(doodle: IDoodle?, doodleBitmap: Bitmap?, callback: Runnable?) {
                    // With no strokes drawn, the activity closes without calling setResult, so the
                    // caller gets no path.
                    if (doodleView?.itemCount ?: 0 > 0) {
                        showLoading("")
                        thread {
                            // Writing the PNG runs off the UI thread behind a loading indicator;
                            // the path is passed back only after that finishes.
                            val imgPath = BitmapUtil.savePng(mContext, doodleBitmap)
                            runOnUiThread {
                                //主线程子线程做完事 hide HUD.
                                hideLoading()
                                //拿到这个真地址传回去.
                                finishWithResult(imgPath)
                            }

                        }
                    } else {
                        finish()
                    }
                }

                override fun onReady(doodle: IDoodle?) {
                    println("onReady")
                    // Sets the drawing defaults only once the view reports ready: freehand brush,
                    // the selected swatch's colour and the current pen width.
                    doodleView?.setEditMode(false)
                    doodleView?.setPen(DoodlePen.BRUSH)
                    doodleView?.setShape(DoodleShape.HAND_WRITE)
                    doodleView?.setColor(DoodleColor(colorAdapter.getItem(colorAdapter.getSelectedPosition())))
                    doodleView?.setSize(penSize)
                }
            }
        ) {
            // Every added stroke marks undo as available; onClick clears that flag again once undo
            // leaves no items.
            override fun addItem(item: IDoodleItem?) {
                super.addItem(item)
                // undo becomes available after this
                this@PhotoDrawActivity.findViewById<QMUIAlphaImageButton>(R.id.qib_undo).isSelected = true
            }
        }
        val detector = DoodleOnTouchGestureListener(doodleView, null)
        gestureListener = detector
        // The gesture listener is kept in a field and also drives the view's touch handling.
        doodleView?.setDefaultTouchDetector(DoodleTouchDetector(mContext, detector))
        findViewById<FrameLayout>(R.id.fl_doodle).addView(doodleView)
    }


    private fun showColorPicker() {
        // The dialog always opens on black, and the picked colour goes straight to the doodle view
        // without changing the swatch list.
        ColorPickerDialog(false).setColor(Color.BLACK).setOnColorListener { color ->
            doodleView?.setColor(DoodleColor(color))
        }.show(supportFragmentManager, "")
    }

    private fun showImage(imgPath: String) {
        showLoading("")
        thread {
            // A null bitmap means the file could not be decoded; the error tip is shown instead of
            // building a doodle view.
            val bitmap = BitmapFactory.decodeFile(imgPath)
            runOnUiThread {
                hideLoading()
                if (bitmap != null) {
                    initDoodleView(bitmap)
                } else {
                    showErrorTip("图片有误")
                }
            }
        }
    }

    /**
     * Sets RESULT_OK and closes, even when the saved path is null.
     */
    private fun finishWithResult(path: String?) {
        val intent = Intent().apply {
            putExtra("pic", path)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun init() {

        // A missing or empty path closes the activity before any views are wired.
        mPicture = intent.getStringExtra("pic") ?: ""
        if (mPicture.isEmpty()) {
            finish()
            return
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("涂鸦")
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightImageButton(
            R.mipmap.save,
            R.id.photo_draw_save
        ).setOnClickListener {
            // Saving passes through the listener's onSaved, which decides whether to write a file
            // or just close.
            doodleView?.save()
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        findViewById<SeekBar>(R.id.sb_size).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // The size is applied only when the drag ends; for example, progress 10 gives a width
            // of 15 for whichever tool is selected.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (findViewById<QMUIAlphaImageButton>(R.id.ib_pen).isSelected) {
                    penSize = 5+ (findViewById<SeekBar>(R.id.sb_size).progress)
                    doodleView?.setSize(penSize)
                } else {
                    eraserSize = 5+ (findViewById<SeekBar>(R.id.sb_size).progress)
                    doodleView?.setSize(eraserSize)
                }
            }


        })
        // The pen starts selected so the size bar first adjusts penSize.
        findViewById<QMUIAlphaImageButton>(R.id.ib_pen).isSelected = true
        // Must run before setupColorList: the decode result is posted to the UI thread, so
        // colorAdapter is assigned by the time onReady reads it.
        showImage(mPicture)
        setupColorList()
        findViewById<QMUIAlphaImageButton>(R.id.qib_undo).setOnClickListener(this)
        findViewById<QMUIAlphaImageButton>(R.id.qib_redo).setOnClickListener(this)
        findViewById<QMUIAlphaImageButton>(R.id.ib_pen).setOnClickListener(this)
        findViewById<QMUIAlphaImageButton>(R.id.ib_eraser).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // After an undo, undo stays marked only if items remain, and redo is always marked.
        if (view == findViewById<QMUIAlphaImageButton>(R.id.qib_undo)) {
            doodleView?.undo()
            findViewById<QMUIAlphaImageButton>(R.id.qib_undo).isSelected =
                doodleView?.itemCount ?: 0 > 0
            findViewById<QMUIAlphaImageButton>(R.id.qib_redo).isSelected = true
        } else if (view == findViewById<QMUIAlphaImageButton>(R.id.qib_redo)) {
            // Redoes one step; redo stays marked only while redoItemCount is above zero.
            doodleView?.redo(1)
            findViewById<QMUIAlphaImageButton>(R.id.qib_undo).isSelected = true
            findViewById<QMUIAlphaImageButton>(R.id.qib_redo).isSelected =
                doodleView?.redoItemCount ?: 0 > 0
        } else if (view == findViewById<QMUIAlphaImageButton>(R.id.ib_pen)) {
            // Returns early if the pen is already active so its settings are not reapplied.
            if (findViewById<QMUIAlphaImageButton>(R.id.ib_pen).isSelected) {
                return
            }
            findViewById<QMUIAlphaImageButton>(R.id.ib_pen).isSelected = true
            findViewById<QMUIAlphaImageButton>(R.id.ib_eraser).isSelected = false
            doodleView?.setPen(DoodlePen.BRUSH)
            doodleView?.setSize(penSize)
            doodleView?.setShape(DoodleShape.HAND_WRITE)
            // Moves the size bar back to the pen's stored width; for example, a penSize of 15
            // gives a progress of 10.
            findViewById<SeekBar>(R.id.sb_size).progress = penSize - 5
            findViewById<RecyclerView>(R.id.rv_color).visibility = View.VISIBLE

        } else if (view == findViewById<QMUIAlphaImageButton>(R.id.ib_eraser)) {
            if (findViewById<QMUIAlphaImageButton>(R.id.ib_eraser).isSelected) {
                return
            }
            findViewById<QMUIAlphaImageButton>(R.id.ib_eraser).isSelected = true
            findViewById<QMUIAlphaImageButton>(R.id.ib_pen).isSelected = false
            doodleView?.setPen(DoodlePen.ERASER)
            doodleView?.setShape(DoodleShape.HAND_WRITE)
            doodleView?.setSize(eraserSize)
            findViewById<SeekBar>(R.id.sb_size).progress = eraserSize - 5
            // INVISIBLE hides the swatches while the eraser is active and keeps their space in the
            // layout.
            findViewById<RecyclerView>(R.id.rv_color).visibility = View.INVISIBLE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_draw
    }
}
