/*
 * Shows the copywriter texts of one category, chosen on the previous screen, as a paged list.
 * start sends the category model as a Parcelable extra. init reads it, sets up the title bar and
 * the list, and loads the first page. Each pull at the bottom edge calls loadData again, and
 * loadData moves pageIndex forward by one on every load. The copy and share buttons on each row
 * act on that row's text.
 */
package quan.ming.du.activity

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout
import kotlinx.android.synthetic.main.activity_copywriters.*
import org.jetbrains.anko.startActivity
import quan.ming.du.App
import quan.ming.du.R
import quan.ming.du.ad.AdActivity
import quan.ming.du.adapter.CopywritersAdapter
import quan.ming.du.entity.HomeItemModel
import quan.ming.du.util.CopywriterUtil
import quan.ming.du.util.ShareHelper

/***
 * 集合页
 */
class CopywritersActivity : AdActivity() {
    companion object {
        //HomeItemModel 的键
        private const val INTENT_KEY_MODEL = "model"
        /***
         * 启动CopywritersActivity
         * @param cxt 上下文
         * @param model 选择的分类数据
         */
        fun start(cxt: Context?, model: HomeItemModel){
            // A null context is ignored and no page is opened.
            if (cxt != null){
                cxt.startActivity<CopywritersActivity>(
                    INTENT_KEY_MODEL to model
                )
            }
        }
    }

    //分页索引
    private var pageIndex = 0
    //数据
    private lateinit var mAdapter: CopywritersAdapter
    //选择的分类数据
    private lateinit var mHomeItemModel: HomeItemModel

    override fun getLayoutId(): Int = R.layout.activity_copywriters

    override fun init() {
        // Without the model there is nothing to title or query, so the page closes before any
        // lateinit field is set or read.
        val extraModel = intent.getParcelableExtra<HomeItemModel>(INTENT_KEY_MODEL)
        if (extraModel == null){
            finish()
            return
        }
        mHomeItemModel = extraModel

        //标题
        topBar.setTitle(mHomeItemModel.titleDetails)
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackClicked(it)
        }

        mAdapter = CopywritersAdapter().apply {
            // Only these two child ids reach onItemChildClick; taps on other views in a row are
            // not routed there.
            addChildClickViewIds(R.id.btn_copy, R.id.btn_share)
            setOnItemChildClickListener { adapter, view, position ->
                onItemChildClick(adapter, view, position)
            }
        }
        recycler_copywriters.setLayoutManager(LinearLayoutManager(this))
        recycler_copywriters.setAdapter(mAdapter)
        loadData()
        pull_layout.setActionListener {
            onPullAction(it)
        }
    }

    /***
     * 拉动动作
     */
    private fun onPullAction(action: QMUIPullLayout.PullAction) {
        //getPullEdge() 为 PULL_EDGE_BOTTOM 时延迟加载下一页再结束拉动
        if (action.getPullEdge() == QMUIPullLayout.PULL_EDGE_BOTTOM) {
            pull_layout.postDelayed({
                // loadData runs synchronously, so the next page is already in the adapter when
                // finishActionRun(action) is called.
                loadDataAndFinishPull(action)
            }, 500)
        }else {
            // Pulls from any other edge load nothing and end in a posted runnable.
            pull_layout.post {
                finishPull(action)
            }
        }
    }

    private fun loadDataAndFinishPull(action: QMUIPullLayout.PullAction){
        loadData()
        pull_layout.finishActionRun(action)
    }

    private fun finishPull(action: QMUIPullLayout.PullAction){
        pull_layout.finishActionRun(action)
    }

    /***
     * 加载数据
     */
    private fun loadData(){
        val title = mHomeItemModel.title
        val type = mHomeItemModel.type
        val content = mHomeItemModel.titleDetails
        // The category's title, type and detail text, together with the page number, decide which
        // texts CopywriterUtil returns.
        val items = CopywriterUtil.getCopywriters(title,type,content,pageIndex)
        // Page 0 replaces the list through setList and later pages append through addData. The first load
        // reads page 0 and the first pull reads page 1.
        if (pageIndex == 0){
            mAdapter.setList(items)
        }else{
            mAdapter.addData(items)
        }
        // Incremented after every load, even one that returns no items, so an empty page still
        // moves the index forward.
        pageIndex ++
    }

    /***
     * 点击事件
     */
    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The tapped row's item goes unchanged to the clipboard helper or to ShareHelper.share.
        val item = mAdapter.getItem(position)
        when(view.id){
            R.id.btn_copy ->{
                App.getInstance().copyText(item)
                showSuccessTip("复制成功")
            }
            R.id.btn_share ->{
                ShareHelper.share(this,item)
            }
        }
    }

    /***
     * 返回键单击
     */
    private fun onBackClicked(view: View){
        // Closes without setting a result.
        finish()
    }
}
