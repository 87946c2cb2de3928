/*
 * Shows copywriting categories from HomeModel.getData() in a horizontal strip and the selected
 * category's items in a vertical list, and swaps the list when a different category is tapped. The
 * search button and item taps record pendingAction, plus selectedItem for taps, and call
 * requestPendingAction. runPendingAction later opens the search page or the tapped item's type
 * page, then clears that state.
 */
package quan.ming.du.fragment

import android.graphics.Color

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import org.jetbrains.anko.startActivity

import quan.ming.du.R
import quan.ming.du.activity.CopywritersSearchActivity
import quan.ming.du.activity.CopywritersTypeActivity
import quan.ming.du.ad.AdFragment
import quan.ming.du.adapter.MainFrg2TypeAdapter
import quan.ming.du.entity.HomeItemModel
import quan.ming.du.entity.HomeModel

class MainFragment2 : AdFragment() {
    private var pendingAction = -1 // 1:搜索  2:点击具体类型
    /**
     * Item tapped in the list. Only pendingAction 2 uses it, and it is cleared after any action
     * runs.
     */
    private var selectedItem: HomeItemModel? = null
    private lateinit var listAdapter: BaseQuickAdapter<HomeItemModel, BaseViewHolder>
    private lateinit var typeAdapter: MainFrg2TypeAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_home
    }

    override fun initKotlinWidget() {
        super.initKotlinWidget()
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("文案素材").setTextColor(Color.WHITE)
        // The search button records action 1 instead of opening the page directly.
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).addRightImageButton(R.mipmap.ic_topbar_search, R.id.iv_top_right)
            .setOnClickListener {
                pendingAction = 1
                requestPendingAction()
            }

        val data = HomeModel.getData()
        typeAdapter = MainFrg2TypeAdapter(data)
        requireView().findViewById<RecyclerView>(R.id.type_rv).layoutManager = LinearLayoutManager(
            mContext,
            RecyclerView.HORIZONTAL,
            false
        )
        requireView().findViewById<RecyclerView>(R.id.type_rv).adapter = typeAdapter
        // The list is replaced only when setSelectedPosition reports a new selection, so tapping
        // the current category leaves the list as it is.
        typeAdapter.setOnItemClickListener { _, _, pos ->
            if (typeAdapter.setSelectedPosition(pos)) { // 选中项发生变化
                listAdapter.setList(typeAdapter.getItem(pos).list)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_detail).layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        // The list starts with the first category's items, so getData must return at least one
        // category.
        listAdapter = object : BaseQuickAdapter<HomeItemModel, BaseViewHolder>(R.layout.recycler_item_home_detail, data[0].list) {
            override fun convert(holder: BaseViewHolder, item: HomeItemModel) {
                holder.setText(R.id.tv_title, item.type)
                holder.setText(R.id.tv_subtitle, item.titleEn)
                holder.setImageResource(R.id.iv_pic, item.loadIconBig())
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_detail).adapter = listAdapter
        // A tap stores the item before requesting, because the action reads selectedItem later
        // inside the posted block.
        listAdapter.setOnItemClickListener { _, _, pos ->
            pendingAction = 2
            selectedItem = listAdapter.getItem(pos)
            requestPendingAction()
        }
    }

    override fun runPendingAction() {
        // Returns when nothing is recorded. Otherwise the action and the reset run together in one
        // posted block.
        if (pendingAction == -1) return
        mHandler.post {
            when (pendingAction) {
                1 -> {
                    requireActivity().startActivity<CopywritersSearchActivity>()
                }
                2 -> { // 点击具体类型
                    selectedItem?.let {
                        CopywritersTypeActivity.start(mContext, it)
                    }
                }
            }
            // Clearing both fields after the action means a repeated runPendingAction without a
            // new request opens no page.
            selectedItem = null
            pendingAction = -1
        }
    }
}
