/*
 * Lets the user place text stickers over a picture whose file path arrives in the launch intent,
 * then returns a path to a new JPG of the result. init reads the "pic" extra and builds the color
 * and typeface lists. showImage decodes the file on a worker thread and sizes the text area to the
 * image's aspect ratio. currentColor and the selected typeface are shared by the input field, new
 * stickers and the currently selected sticker. Picking an existing text sticker copies its values
 * back into the lists. sure merges the sticker layer onto the picture, writes it to the cache
 * directory and returns the path with RESULT_OK.
 */
package quan.ming.du.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.zero.magicshow.stickers.StickerUtils
import com.zero.magicshow.stickers.TextSticker

import kotlinx.android.synthetic.main.activity_text.*

import quan.ming.du.App
import quan.ming.du.R
import quan.ming.du.ad.AdActivity
import quan.ming.du.adapter.BaseCheckPositionAdapter
import quan.ming.du.entity.ResModel
import quan.ming.du.entity.TypefaceModel
import quan.ming.du.util.BitmapUtil
import quan.ming.du.view.ColorPickerDialog

class AddTextActivity : AdActivity() {

    /**
     * Builds the launch intent. The image path travels under the "pic" key, the same key init
     * reads and sure uses for the returned path.
     */
    companion object IntentFactory {
        fun newIntent(
            context: Context?, image: String
        ): Intent {
            val intent = Intent(context, AddTextActivity::class.java)
            intent.putExtra("pic", image)
            return intent
        }
    }

    private lateinit var colorAdapter: BaseCheckPositionAdapter<Int, BaseViewHolder>
    private lateinit var mTypefaceAdapter: TypefaceAdapter
    /**
     * Color for the input field and new stickers. The color list, the picker dialog and selecting
     * an existing text sticker all change it.
     */
    private var currentColor: Int = Color.WHITE

    private fun hideKeyboard(){
        QMUIKeyboardHelper.hideKeyboard(et_content)
    }

    /**
     * Position 0 of the color list is a picker button rather than a swatch. So the default color
     * is datas[1], matching the selection of position 1 at the end of this method.
     */
    private fun initColor() {
        val datas = ResModel.getColorData()
        currentColor = datas[1]
        colorAdapter = object :
            BaseCheckPositionAdapter<Int, BaseViewHolder>(
                R.layout.item_color, datas
            ) {
            override fun convert(holder: BaseViewHolder, item: Int) {
                // the first entry is the button that opens the color picker
                if (holder.adapterPosition == 0) {
                    holder.setImageResource(R.id.iv_select, R.mipmap.add_text)
                    holder.setVisible(R.id.iv_select, true)
                    holder.setVisible(R.id.iv_image, false)
                    holder.setGone(R.id.view_color, true)
                } else {
                    holder.setVisible(R.id.iv_select, false)
                    holder.setVisible(
                        R.id.iv_image,
                        colorAdapter.getSelectedPosition() == holder.adapterPosition
                    )
                    holder.setGone(R.id.view_color, false)
                    holder.setBackgroundColor(
                        R.id.view_color, item
                    )
                }
            }
        }
        recycler_color.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        (recycler_color.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_color.adapter = colorAdapter
        colorAdapter.setOnItemClickListener { _, _, position ->
            if (position == 0) {
                // A picked color is not in the list, so position 0 is marked selected to stand for
                // any custom color.
                ColorPickerDialog(false).setColor(Color.BLACK)
                    .setOnColorListener { color ->
                        currentColor = color
                        colorAdapter.setSelectedPosition(0)
                        et_content.setTextColor(currentColor)
                        applyTextColor(currentColor)
                    }.show(supportFragmentManager, "")
            } else {
                // Acts only when the adapter reports that the selection was taken; the color then
                // comes from the list item at that position.
                if (colorAdapter.setSelectedPosition(position)) {
                    currentColor = colorAdapter.getItem(position)
                    et_content.setTextColor(currentColor)
                    applyTextColor(currentColor)
                }
            }
        }
        colorAdapter.setSelectedPosition(1)
    }

    private fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.addRightImageButton(R.mipmap.save, R.id.text_save).setOnClickListener {
            sure()
        }
        topBar.setTitle("文字")

        // Adds a new text sticker with the field's text and currentColor; empty input only shows a
        // warning tip. If the adapter has no selected typeface, the overload without a typeface is
        // used.
        qib_text_sure.setOnClickListener {
            hideKeyboard()
            val content = et_content.text.toString()

            if (content.isEmpty()) {
                showWarningTip("请输入文字")
                return@setOnClickListener
            }
            mTypefaceAdapter.getSelectedItem()?.let {
                StickerUtils.addTextSticker(sticker_view, content, currentColor, it.typeface)
            } ?: run {
                StickerUtils.addTextSticker(sticker_view, content, currentColor)
            }
        }

        // Copies a selected text sticker's values into the controls: typeface by equality with the
        // list entries, color by list index. If no swatch matches, position 0 (the custom-color
        // slot) is selected. Example: a sticker colored through the picker lands on position 0.
        sticker_view.setOnCheckStickerListener {sticker->
            if(sticker is TextSticker){
                for ((index, typefaceModel) in mTypefaceAdapter.data.withIndex()) {
                    if(typefaceModel.typeface == sticker.typeface){
                        mTypefaceAdapter.setSelectedPosition(index)
                        break
                    }
                }
                var hasColorSame = false
                for ((index, color) in colorAdapter.data.withIndex()) {
                    if(color == sticker.textColor){
                        colorAdapter.setSelectedPosition(index)
                        hasColorSame = true
                        break
                    }
                }
                if(!hasColorSame){
                    colorAdapter.setSelectedPosition(0)
                }
                currentColor = sticker.textColor
                et_content.setTextColor(currentColor)
                et_content.setText(sticker.text)
            }
        }

        // Assigned before loadTypeface and initColor run, since both the click listener and the
        // loader's UI-thread callback use mTypefaceAdapter.
        mTypefaceAdapter = TypefaceAdapter().apply {
            setOnItemClickListener {_, _, position ->
                if(mTypefaceAdapter.setSelectedPosition(position)){
                    mTypefaceAdapter.getSelectedItem()?.let {
                        et_content.setTypeface(it.typeface)
                    }
                    // A typeface change also applies to the current sticker, but only for a TextSticker
                    // stickers.
                    sticker_view.currentSticker?.let {
                        if(it is TextSticker){
                            it.setTypeface(mTypefaceAdapter.getItem(position).typeface)
                            it.resizeText()
                            sticker_view.invalidate()
                        }
                    }
                }
            }
        }

        recycler_typeface.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        (recycler_typeface.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_typeface.adapter = mTypefaceAdapter

        loadTypeface()
        initColor()
    }

    /**
     * The four system typefaces come first, and fonts from the "typeface" asset folder are
     * appended on a worker thread. The whole list reaches the adapter only on the UI thread. When
     * assets.list returns null, only the system typefaces are shown.
     */
    private fun loadTypeface() {
        val typefaceData = ArrayList<TypefaceModel>()
        typefaceData.add(TypefaceModel(Typeface.DEFAULT))
        typefaceData.add(TypefaceModel(Typeface.SERIF))
        typefaceData.add(TypefaceModel(Typeface.SANS_SERIF))
        typefaceData.add(TypefaceModel(Typeface.MONOSPACE))
        Thread {
            var assetNames = assets.list("typeface")
            assetNames?.forEach {
                typefaceData.add(TypefaceModel(Typeface.createFromAsset(
                    assets, "typeface/${it}")))
            }
            runOnUiThread {
                mTypefaceAdapter.setList(typefaceData)
            }
        }.start()
    }

    private fun applyTextColor(color: Int) {
        // Only a TextSticker takes the color. With no current sticker, only the input field changes.
        sticker_view.currentSticker?.let {
            if(it is TextSticker){
                it.setTextColor(color)
                it.resizeText()
                sticker_view.invalidate()
            }
        }
    }

    /**
     * Source picture path taken from the intent; init finishes the activity when it is empty.
     */
    private var mPicture: String = ""

    /**
     * Decoding runs on a worker thread, while loading UI, layout changes and the bitmap assignment
     * happen back on the UI thread. A null decode result shows an error tip instead.
     */
    private fun showImage(imgPath: String) {
        showLoading("")
        Thread {
            val bitmap = BitmapFactory.decodeFile(imgPath)
            runOnUiThread {
                hideLoading()
                if (null != bitmap) {
                    // fit the text area to the image's aspect ratio
                    val layoutParams = fl_text.layoutParams
                    val rate = bitmap.width.toFloat()/bitmap.height
                    val padRate = fl_text.width.toFloat()/fl_text.height
                    // The image fills the full width when it is relatively wider than the area,
                    // otherwise the full height. Example: a 2000x1000 bitmap gives rate 2.0; a
                    // 1080x1200 area gives padRate 0.9. Since 2.0 > 0.9, the size becomes 1080
                    // wide and 1080/2.0 = 540 high.
                    if(rate > padRate){
                        layoutParams.width = fl_text.width
                        layoutParams.height = (fl_text.width/rate).toInt()
                    }else{
                        layoutParams.width = (rate*fl_text.height).toInt()
                        layoutParams.height = fl_text.height
                    }
                    fl_text.layoutParams = layoutParams
                    iv_image.setImageBitmap(bitmap)
                } else {
                    showErrorTip("图片有误")
                }
            }
        }.start()
    }

    /**
     * Saves only when at least one sticker exists and the image view holds a non-recycled bitmap.
     * Otherwise it finishes without setting a result, so the caller gets its default result.
     */
    private fun sure() {
        var imageBitmap: Bitmap? = null
        (iv_image.drawable as? BitmapDrawable)?.let {
            imageBitmap = it.bitmap
        }
        if(!sticker_view.isNoneSticker && null != imageBitmap && !imageBitmap!!.isRecycled){
            // The sticker view is locked before its layer is rendered on the worker thread.
            sticker_view.isLocked = true
            showLoading("")
            Thread{
                // The sticker layer is rendered to a bitmap, overlaid on the source image and
                // saved as a JPG under the app's cache path. That path is returned in the "pic"
                // extra.
                val bit = BitmapUtil.overlayBitmap(imageBitmap, sticker_view.createBitmap())
                val path = BitmapUtil.saveJpg(mContext, bit,
                    App.getInstance().getCachePath()
                )
                runOnUiThread {
                    hideLoading()
                    val intent = Intent().apply {
                        putExtra("pic", path)
                    }
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }.start()
        }else{
            finish()
        }
    }

    /**
     * A missing or empty "pic" extra ends the activity before any view setup. The order is
     * initColor, then initView, which builds the typeface adapter, starts loading fonts and calls
     * initColor again, then the image decode.
     */
    override fun init() {
        mPicture = intent.getStringExtra("pic") ?: ""
        if(mPicture.isEmpty()){
            finish()
            return
        }
        initColor()
        initView()
        showImage(mPicture)

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_text
    }

    /**
     * Rows show a fixed label drawn in each typeface, so the fonts can be compared by look.
     */
    private class TypefaceAdapter : BaseCheckPositionAdapter<TypefaceModel, BaseViewHolder>(
        R.layout.item_text) {

        init {
            // Selection starts at position 0, the DEFAULT typeface, so once the list is set
            // getSelectedItem has an item to return.
            selectedPosition = 0
        }

        override fun convert(holder: BaseViewHolder, item: TypefaceModel) {

            holder.getView<TextView>(R.id.tv_content).apply {
                text = "字体"
                typeface = item.typeface

                // The highlight compares the selected position with the item's index in the data,
                // so each rebind reflects the current selection.
                if(selectedPosition == getItemPosition(item)){
                    setBackgroundResource(R.drawable.bg_round_white_line_main_2)
                }else{
                    setBackgroundResource(R.drawable.bg_round_gray_line_white_solid)
                }
            }
        }
    }
}
