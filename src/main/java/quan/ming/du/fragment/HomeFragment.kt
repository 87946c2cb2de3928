/*
 * Shows a horizontal strip of picture categories above a two-column staggered grid of pictures,
 * and fills the grid from a JSON asset named by the selected category. Category taps and the four
 * fixed buttons do not act at once. They record pendingAction with clickPosition or pendingModel
 * and call requestPendingAction, and the recorded work is done later in runPendingAction, which
 * opens the category list page or switches category and reloads. Each load parses on a worker
 * thread and posts its result back, and loadCount drops any result that a newer load has replaced.
 */
package quan.ming.du.fragment

import android.graphics.Color
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlin.concurrent.thread

import org.jetbrains.anko.startActivity

import quan.ming.du.R
import quan.ming.du.activity.PicDetailActivity
import quan.ming.du.activity.PicTypeListActivity
import quan.ming.du.ad.AdFragment
import quan.ming.du.adapter.TypeAdapter
import quan.ming.du.entity.PicModel
import quan.ming.du.entity.PicTypeModel
import quan.ming.du.util.AssetReader
import quan.ming.du.util.NetworkUtil

class HomeFragment : AdFragment(), View.OnClickListener {
    private lateinit var typeAdapter: TypeAdapter
    private lateinit var listAdapter: BaseQuickAdapter<PicModel, BaseViewHolder>
    private var pendingAction = -1 // 1:打开分类列表页面 2:点击加载某一项数据
    /**
     * Category to open when pendingAction is 1. onClick sets it, and it is cleared after the
     * action runs.
     */
    private var pendingModel: PicTypeModel? = null
    /**
     * Index of the tapped category for pendingAction 2, or -1 when there is none.
     */
    private var clickPosition = -1
    private var loadCount = 0 // numbers the loads; only the latest one is shown

    override fun getLayoutId(): Int {
        return R.layout.fragment_pic_home
    }

    override fun initKotlinWidget() {
        super.initKotlinWidget()
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("图片素材").setTextColor(Color.WHITE)

        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_home1).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_home2).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_home3).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_home4).setOnClickListener(this)

        typeAdapter = TypeAdapter(NetworkUtil.getPicTypes())
        requireView().findViewById<RecyclerView>(R.id.type_rv).layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.type_rv).adapter = typeAdapter
        // Tapping the category that is already selected requests nothing, so the current list is
        // not reloaded. The selection itself only moves when the pending action runs.
        typeAdapter.setOnItemClickListener { _, _, pos ->
            clickPosition = pos
            pendingAction = 2
            if (typeAdapter.getSelectedPosition() != clickPosition) {
                requestPendingAction()
            }
        }
        // Item width is half the screen minus 27dp, and the two heights keep 160:236 and 160:143
        // ratios with integer division. For example, a 1080px screen at density 3 gives w = 540 -
        // 81 = 459, h1 = 677 and h2 = 410.
        val w = QMUIDisplayHelper.getScreenWidth(mContext) / 2 - QMUIDisplayHelper.dpToPx(27)
        val h1 = w * 236 / 160
        val h2 = w * 143 / 160
        requireView().findViewById<RecyclerView>(R.id.rv_detail).layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
        listAdapter = object : BaseQuickAdapter<PicModel, BaseViewHolder>(R.layout.recycler_item_pic_detail) {
            override fun convert(holder: BaseViewHolder, item: PicModel) {
                val iv = holder.getView<QMUIRadiusImageView>(R.id.iv_pic)
                val params = iv.layoutParams
                // Even adapter positions get the tall height and odd ones the short height, so the
                // heights alternate and the two columns stagger.
                if (getItemPosition(item) % 2 == 0) {
                    params.height = h1
                } else {
                    params.height = h2
                }
                params.width = w
                Glide.with(context).load(item.img).placeholder(R.mipmap.place_holder).centerCrop().into(iv)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_detail).adapter = listAdapter
        // Opens the detail page with the tapped picture and a new ArrayList copied from the
        // current data, so a later setList here does not change the list the detail page was
        // given.
        listAdapter.setOnItemClickListener { _, _, pos ->
            PicDetailActivity.launch(mContext, listAdapter.getItem(pos), ArrayList(listAdapter.data))
        }
        // Every item gets 11dp on all four sides, so neighbouring items sit 22dp apart while the
        // outer edges get 11dp.
        val offset = QMUIDisplayHelper.dpToPx(11)
        requireView().findViewById<RecyclerView>(R.id.rv_detail).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.top = offset
                outRect.bottom = offset
                outRect.left = offset
                outRect.right = offset
            }
        })
        // Loads the first category at start, so TypeAdapter must hold at least one type.
        loadDataByType(typeAdapter.getItem(0).json)
    }

    private fun loadDataByType(json: String) {
        // The asset is read and parsed off the main thread, and only the adapter update is posted
        // back to the UI thread, unless the fragment has left its activity or a newer load started.
        val load = ++loadCount
        thread {
            val list = Gson().fromJson<ArrayList<PicModel>>(
                AssetReader.getString(mContext, "pics/$json"),
                object : TypeToken<ArrayList<PicModel>>() {}.type
            )
            activity?.runOnUiThread {
                if (load == loadCount) listAdapter.setList(list)
            }
        }
    }

    override fun runPendingAction() {
        // With nothing recorded there is nothing to post.
        if (pendingAction == -1) return
        mHandler.post {
            when (pendingAction) {
                1 -> { // 打开分类列表页面
                    pendingModel?.let {
                        requireActivity().startActivity<PicTypeListActivity>("model" to it)
                    }
                }
                2 -> { // 点击加载某一项数据
                    // Skipped when clickPosition is -1. Otherwise the type is marked selected
                    // before its data is loaded.
                    if (clickPosition != -1) {
                        typeAdapter.setSelectedPosition(clickPosition)
                        val json = typeAdapter.getItem(clickPosition).json
                        loadDataByType(json)
                    }
                }
            }
            // All three fields are cleared after the action runs, so a later runPendingAction
            // without a new request does nothing.
            pendingAction = -1
            pendingModel = null
            clickPosition = -1
        }
    }

    /**
     * Any view other than the first three buttons falls to the else branch and opens the fourth
     * category. clickPosition is cleared so that this action carries no stale category tap.
     */
    override fun onClick(v: View?) {
        pendingAction = 1
        clickPosition = -1
        pendingModel = when(v) {
            requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_home1) -> PicTypeModel("花草植物", "zhiwu.json")
            requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_home2) -> PicTypeModel("动物萌宠", "dongwu.json")
            requireView().findViewById<QMUIAlphaImageButton>(R.id.ib_home3) -> PicTypeModel("风景建筑", "fengjing.json")
            else -> PicTypeModel("美食诱惑", "meishi.json")
        }
        requestPendingAction()
    }
}
