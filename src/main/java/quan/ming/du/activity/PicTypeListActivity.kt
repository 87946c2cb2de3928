/*
 * Shows a two-column staggered grid of pictures for one picture category passed in the intent.
 * init reads the category and starts loadDataByType, which parses a bundled JSON asset on a worker
 * thread and hands the list to the adapter on the UI thread. The adapter sizes each cell from the
 * screen width, alternating between two heights. A click opens the detail screen with the tapped
 * item and a copy of the whole list.
 */
package quan.ming.du.activity

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlin.concurrent.thread
import quan.ming.du.R
import quan.ming.du.ad.AdActivity
import quan.ming.du.entity.PicModel
import quan.ming.du.entity.PicTypeModel
import quan.ming.du.util.AssetReader

class PicTypeListActivity : AdActivity() {

    override fun getLayoutId(): Int {
        return R.layout.act_pic_type_list
    }

    /**
     * Assigned in init after loadDataByType has started; the worker thread never reads it, and
     * only the block posted to the UI thread uses it.
     */
    private lateinit var listAdapter: BaseQuickAdapter<PicModel, BaseViewHolder>

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Passing a new ArrayList keeps the detail screen's list separate from later changes to
        // the adapter's own data.
        val item = listAdapter.getItem(position)
        val data = listAdapter.data
        PicDetailActivity.launch(mContext, item, ArrayList(data))
    }

    private fun loadDataByType(json: String) {
        // Reading the asset and parsing with Gson happen off the main thread, and the parsed list
        // reaches the adapter only through runOnUiThread.
        thread {
            val data: ArrayList<PicModel>? =
                Gson().fromJson(
                    AssetReader.getString(this, "pics/$json"),
                    object : TypeToken<ArrayList<PicModel>>() {}.type
                )
            runOnUiThread {
                listAdapter.setList(data)
            }
        }
    }

    override fun init() {
        // Without a model extra, nothing is loaded and no title is set, so the grid stays empty.
        val model = intent.getParcelableExtra<PicTypeModel>("model")
        model?.let {
            val json = it.json
            loadDataByType(json)
            findViewById<QMUITopBarLayout>(R.id.topBar).setTitle(it.typeName)
        }

        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener(this::onBackClick)

        val rvDetail = findViewById<RecyclerView>(R.id.rv_detail)

        // Each column's image width is half the screen width minus 27dp; for example, 1080px at
        // density 3 gives 540 - 81 = 459px.
        val itemWidth = (QMUIDisplayHelper.getScreenWidth(mContext) / 2) - QMUIDisplayHelper.dpToPx(27)
        // Integer arithmetic truncates: with a 459px width this is 108324 / 160 = 677px, and the
        // odd-position height below is 65637 / 160 = 410px.
        val eItemHeight = itemWidth * 236 / 160
        val oItemHeight = itemWidth * 143 / 160

        rvDetail.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        listAdapter =
            object : BaseQuickAdapter<PicModel, BaseViewHolder>(R.layout.item_home_pic) {
                override fun convert(holder: BaseViewHolder, item: PicModel) {
                    val icImgView = holder.getView<QMUIRadiusImageView>(R.id.ic_img)
                    val imgLayoutParams = icImgView.layoutParams
                    // Even and odd positions alternate between the two heights
                    if (getItemPosition(item) % 2 == 0) {
                        imgLayoutParams.height = eItemHeight
                    } else {
                        imgLayoutParams.height = oItemHeight
                    }
                    imgLayoutParams.width = itemWidth
                    Glide.with(context).load(item.img).placeholder(R.mipmap.pic_none_default)
                        .centerCrop().into(icImgView)
                }
            }

        listAdapter.setOnItemClickListener(::onItemClick)

        rvDetail.adapter = listAdapter

        // Every side of every cell gets 11dp, so two neighbouring cells sit 22dp apart while the
        // grid's outer edges get 11dp.
        val spacing = QMUIDisplayHelper.dpToPx(11)
        rvDetail.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.top = spacing
                outRect.bottom = spacing
                outRect.left = spacing
                outRect.right = spacing
            }
        })
    }
}
