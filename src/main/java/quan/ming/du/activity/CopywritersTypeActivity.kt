/*
 * Shows a list of entries for one HomeItemModel and opens CopywritersActivity with the tapped
 * entry. The model arrives as the "model" Parcelable extra set by Launcher.start. init loads the
 * list on a background thread and hands it to the adapter on the UI thread. A tap stores the row
 * in titleDetails, then either opens the next screen at once (row 0) or calls showAd first.
 * Navigation happens in onAdClosed.
 */
package quan.ming.du.activity

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_copy_writers_type.*
import org.jetbrains.anko.startActivity
import quan.ming.du.R
import quan.ming.du.ad.AdActivity
import quan.ming.du.adapter.CopywritersTypeAdapter
import quan.ming.du.entity.HomeItemModel
import quan.ming.du.util.CopywriterUtil

class CopywritersTypeActivity : AdActivity() {

    private lateinit var mHomeItemModel: HomeItemModel

    companion object Launcher {
        /**
         * Does nothing when either argument is null, so callers need no null checks.
         */
        fun start(context: Context?, model: HomeItemModel?) {
            if (context != null && model != null) {
                context.startActivity<CopywritersTypeActivity>("model" to model)
            }
        }
    }


    override fun getLayoutId() = R.layout.activity_copy_writers_type

    override fun onAdClosed() {
        super.onAdClosed()
        topBar.post {
            CopywritersActivity.start(mContext, mHomeItemModel)
        }
    }

    override fun init() {
        val model = intent.getParcelableExtra<HomeItemModel>("model")
        if (model == null) {
            finish()
            return
        }
        mHomeItemModel = model
        topBar.setTitle(mHomeItemModel.type)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val copywritersTypeAdapter = CopywritersTypeAdapter()
        copywritersTypeAdapter.setOnItemClickListener { _, _, position ->
            mHomeItemModel.titleDetails = copywritersTypeAdapter.getItem(position)
            // Row 0 skips the ad: calling onAdClosed directly opens CopywritersActivity with the
            // model whose titleDetails was just set.
            if (position == 0) {
                onAdClosed()
            } else {
                showAd()
            }
        }
        recycler_copywriters_type.layoutManager = LinearLayoutManager(mContext)
        recycler_copywriters_type.adapter = copywritersTypeAdapter
        recycler_copywriters_type.post {
            showLoading("")
            // Load the list off the main thread, then show it on the UI thread
            Thread(Runnable {
                val items = CopywriterUtil.queryCopyWriterTypeArrRemoveTitle(mHomeItemModel.title, mHomeItemModel.type)
                runOnUiThread {
                    hideLoading()
                    copywritersTypeAdapter.setList(items)
                }
            }).start()
        }
    }


}
