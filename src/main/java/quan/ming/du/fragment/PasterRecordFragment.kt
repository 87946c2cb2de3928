/*
 * Lists every saved StickerModel row from LitePal in a four-column grid and shows tv_no_record
 * when there are none. Tapping an item opens PasterDetailActivity with that model and a copy of
 * the whole list, through a launcher. Any result from that launcher calls getData again, so the
 * grid picks up changes made on the detail screen. Loading goes through PasterRecordLoader, which
 * the background thread hands straight to the UI thread, so the query and the view updates both
 * run there.
 */
package quan.ming.du.fragment

import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.fragment_record.*
import org.litepal.LitePal
import quan.ming.du.R
import quan.ming.du.activity.PasterDetailActivity
import quan.ming.du.ad.AdFragment
import quan.ming.du.entity.StickerModel
import kotlin.concurrent.thread

class PasterRecordFragment : AdFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_record
    }

    override fun initKotlinWidget() {
        super.initKotlinWidget()
        // The launcher is registered before the click listener below is set, because every item
        // click goes through launcher.launch.
        launcher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? -> getData() }
        recycler_record.layoutManager = GridLayoutManager(mContext, 4)
        listAdapter = object : BaseQuickAdapter<StickerModel, BaseViewHolder>(
            R.layout.adapter_sticker
        ) {
            override fun convert(holder: BaseViewHolder, item: StickerModel) {
                holder.setImageResource(R.id.iv_sticker, item.icon)
            }
        }
        recycler_record.adapter = listAdapter
        listAdapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
            val intent =
                Intent(mContext, PasterDetailActivity::class.java)
            intent.putExtra("model", listAdapter.getItem(position))
            val models = listAdapter.data
            intent.putExtra("models", ArrayList(models))
            launcher.launch(intent)
        }
        // Loads once during setup; every later load comes only from the launcher callback.
        getData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun getData() {
        thread {
            requireActivity().runOnUiThread(
                PasterRecordLoader(this)
            )
        }
    }

    /**
     * Holding the fragment lets run reach its private listAdapter and tv_no_record. The fragment's
     * view must still exist when run executes, since run touches tv_no_record.
     */
    private class PasterRecordLoader(private val fragment: PasterRecordFragment) : Runnable {
        override fun run() {
            val pasters =
                LitePal.findAll(StickerModel::class.java)
            fragment.listAdapter.setList(pasters)
            fragment.tv_no_record.visibility = if (pasters == null || pasters.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private lateinit var listAdapter: BaseQuickAdapter<StickerModel, BaseViewHolder>
    private lateinit var launcher: ActivityResultLauncher<Intent>
}
