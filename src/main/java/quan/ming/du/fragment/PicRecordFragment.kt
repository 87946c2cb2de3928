/*
 * Shows every saved PicModel row from LitePal in a two-column staggered grid of rounded images,
 * with a loading indicator while reloading and tv_no_record when the list is empty. Card sizes are
 * computed once from the screen width, then applied on each bind so cards alternate tall and
 * short. Tapping a card opens PicDetailActivity with that model and a copy of the list, through a
 * launcher whose result always triggers getData again. getData shows the loading view;
 * PicRecordLoader, posted to the UI thread from a background thread, hides it, runs the query and
 * fills the grid.
 */
package quan.ming.du.fragment

import android.content.Intent
import android.graphics.Rect
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import kotlinx.android.synthetic.main.fragment_record.*
import org.litepal.LitePal
import quan.ming.du.R
import quan.ming.du.activity.PicDetailActivity
import quan.ming.du.ad.AdFragment
import quan.ming.du.entity.PicModel
import kotlin.concurrent.thread

class PicRecordFragment : AdFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_record
    }

    override fun initKotlinWidget() {
        super.initKotlinWidget()
        launcher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? -> getData() }
        // Two columns; items alternate between a tall and a short card height
        val screenWidth = QMUIDisplayHelper.getScreenWidth(mContext)
        // Worked example: a 1080 px screen with dpToPx(27) = 81 gives cardWidth 540 - 81 = 459.
        // Integer division then gives 459 * 236 / 160 = 677 and 459 * 143 / 160 = 410. Multiplying
        // before dividing keeps the fraction from being truncated early.
        val cardWidth = screenWidth / 2 - QMUIDisplayHelper.dpToPx(27)
        val cardHeightBig = cardWidth * 236 / 160
        val cardHeightSmall = cardWidth * 143 / 160
        recycler_record.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        listAdapter = object : BaseQuickAdapter<PicModel, BaseViewHolder>(
            R.layout.adapter_pic
        ) {
            override fun convert(holder: BaseViewHolder, item: PicModel) {
                val riv =
                    holder.getView<QMUIRadiusImageView>(R.id.iv_pic)
                val lp = riv.layoutParams
                // The height is set on every bind because a recycled view keeps the height of its
                // previous item; even values of getItemPosition(item) get the tall card, odd ones the short
                // card.
                if (getItemPosition(item) % 2 == 0) lp.height = cardHeightBig else lp.height =
                    cardHeightSmall
                // centerCrop scales item.img to fill the fixed card size just set, cropping
                // whatever overflows.
                Glide.with(context).load(item.img).centerCrop().into(riv)
            }
        }
        recycler_record.adapter = listAdapter
        listAdapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
            val intent =
                Intent(mContext, PicDetailActivity::class.java)
            intent.putExtra("model", listAdapter.getItem(position))
            val models = listAdapter.data
            intent.putExtra("models", ArrayList(models))
            launcher.launch(intent)
        }
        // At a density of 3 this is 33 px on each side of every card.
        val offset = QMUIDisplayHelper.dpToPx(11)
        recycler_record.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every side gets offset, so neighbouring cards end up 2 * offset apart while the
                // outer edges get only offset.
                outRect.top = offset
                outRect.bottom = offset
                outRect.left = offset
                outRect.right = offset
            }
        })
        getData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun getData() {
        // This is paired with hideLoading in PicRecordLoader; if the loader never runs, the
        // indicator stays shown.
        showLoading("")
        thread {
            requireActivity().runOnUiThread(
                PicRecordLoader(this)
            )
        }
    }

    private class PicRecordLoader(private val fragment: PicRecordFragment) : Runnable {
        override fun run() {
            // hideLoading runs before the query, so the indicator is already gone while findAll
            // runs on this thread.
            fragment.hideLoading()
            val picModels =
                LitePal.findAll(PicModel::class.java)
            fragment.listAdapter.setList(picModels)
            fragment.tv_no_record.visibility = if (picModels == null || picModels.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private lateinit var listAdapter: BaseQuickAdapter<PicModel, BaseViewHolder>
    private lateinit var launcher: ActivityResultLauncher<Intent>
}
