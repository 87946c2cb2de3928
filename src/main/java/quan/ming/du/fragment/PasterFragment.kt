/*
 * Shows a four-column grid of sticker categories above a four-column grid of stickers, and opens a
 * detail screen for a tapped sticker. Tapping a category replaces the sticker grid's contents with
 * that category's StickerModel list. Tapping a sticker passes it, plus a copy of the whole current
 * list, to PasterDetailActivity. Both adapters live in lateinit fields that initRecyclerViews sets
 * after initKotlinWidget has set the title.
 */
package quan.ming.du.fragment

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.fragment_paster.*
import quan.ming.du.R
import quan.ming.du.activity.PasterDetailActivity
import quan.ming.du.ad.AdFragment
import quan.ming.du.adapter.StickerAdapter1
import quan.ming.du.adapter.StickerTypeAdapter
import quan.ming.du.entity.StickerModel

class PasterFragment : AdFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_paster
    }

    override fun initKotlinWidget() {
        super.initKotlinWidget()
        topBar.setTitle("贴纸").setTextColor(Color.WHITE)
        initRecyclerViews()
    }

    private fun initRecyclerViews() {
        mStickerTypeAdapter = StickerTypeAdapter()
        // This listener reads mStickerAdapter, which is assigned further down; that works only
        // because no click can arrive before initRecyclerViews returns.
        mStickerTypeAdapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
            if (mStickerTypeAdapter.setSelectedPosition(position)) {
                when (position) {
                    0 -> mStickerAdapter.setList(StickerModel.getStickerModel1())
                    1 -> mStickerAdapter.setList(StickerModel.getStickerModel2())
                    2 -> mStickerAdapter.setList(StickerModel.getStickerModel3())
                    3 -> mStickerAdapter.setList(StickerModel.getStickerModel4())
                }
            }
        }
        recycler_sticker_type.layoutManager = GridLayoutManager(mContext, 4)
        (recycler_sticker_type.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        recycler_sticker_type.adapter = mStickerTypeAdapter
        mStickerAdapter = StickerAdapter1()
        recycler_sticker.layoutManager = GridLayoutManager(mContext, 4)
        recycler_sticker.adapter = mStickerAdapter
        mStickerAdapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
            val model = mStickerAdapter.getItem(position)
            val models = mStickerAdapter.data
            // Wrapping the data in a new ArrayList hands start a separate list object, so later
            // setList calls on this adapter don't change what was passed.
            PasterDetailActivity.start(mContext, model, ArrayList(models))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private lateinit var mStickerTypeAdapter: StickerTypeAdapter
    private lateinit var mStickerAdapter: StickerAdapter1
}
