/*
 * Searches copywriter texts by keyword and keeps past keywords as tappable tags. A search starts
 * from the Enter key or a tag tap. startSearch resets pageIndex, runs loadSearchData on a
 * background thread, and saves the keyword to LitePal and to the front of the tag list. Pulling up
 * loads the next page for the same keyword. Long pressing a tag offers to delete it from both the
 * view and the database.
 */
package quan.ming.du.activity

import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout
import kotlinx.android.synthetic.main.activity_search_copywriters.*
import org.litepal.LitePal
import quan.ming.du.App
import quan.ming.du.R
import quan.ming.du.ad.AdActivity
import quan.ming.du.adapter.CopywritersAdapter
import quan.ming.du.entity.SearchModel
import quan.ming.du.util.CopywriterUtil
import quan.ming.du.util.ShareHelper
import kotlin.concurrent.thread

class CopywritersSearchActivity : AdActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_search_copywriters
    }

    //分页索引
    private var pageIndex = 0
    //数据
    private lateinit var mAdapter: CopywritersAdapter
    //标签左右边距
    private var tagPaddingHorizontal = 15
    //标签上下边距
    private var tagPaddingVertical = 5
    //标签距离
    private var tagMargin = 1

    /**
     * Empty until the first search; while it is empty, loadSearchData returns at once and bottom
     * pulls finish without loading.
     */
    private var keyword = ""
    override fun init() {
        // The fields are overwritten with the result of dp2px, so this must run once per instance;
        // a second run would pass in already-converted values.
        tagPaddingHorizontal = QMUIDisplayHelper.dp2px(mContext, tagPaddingHorizontal)
        tagPaddingVertical = QMUIDisplayHelper.dp2px(mContext, tagPaddingVertical)
        tagMargin = QMUIDisplayHelper.dp2px(mContext, tagMargin)

        //搜索历史记录
        LitePal.order("id desc").find(SearchModel::class.java)?.forEach {
            addKeywordTag(it.content,false)
        }

        // onSearchKey consumes only the release of Enter; other keys return false and reach the
        // field.
        et_search.setOnKeyListener { v, keyCode, event ->
            onSearchKey(v, keyCode, event)
        }

        qtv_cancel.setOnClickListener {
            onCancelClick(it)
        }


        mAdapter = CopywritersAdapter().apply {
            addChildClickViewIds(R.id.btn_copy, R.id.btn_share)
            setOnItemChildClickListener { adapter, view, position ->
                onItemChildClick(adapter, view, position)
            }
        }
        recycler_copywriters.setLayoutManager(LinearLayoutManager(this))
        recycler_copywriters.adapter = mAdapter

        pull_layout.setActionListener {
            onPullAction(it)
        }
    }

    /***
     * 执行搜索
     */
    private fun loadSearchData(){
        // Stops pulls and calls that arrive before any keyword has been set.
        if (keyword.isEmpty()){
            return
        }
        // The query runs off the UI thread. The adapter, the views and pageIndex are changed only
        // inside runOnUiThread, and only while the keyword and page queried are still current, so
        // a page loaded for an earlier search is dropped.
        val word = keyword
        // Copied so the background thread queries with the values of this call, even if the fields
        // change in the meantime.
        val page = pageIndex
        thread {
            val items = CopywriterUtil.searchCopywriters(word, page)
            runOnUiThread {
                if (word != keyword || page != pageIndex) return@runOnUiThread
                // Only the first page hides the loading view started by startSearch, replaces the
                // list and scrolls back to the top.
                if (pageIndex == 0) {
                    hideLoading()
                    mAdapter.setList(items)
                    recycler_copywriters.scrollToPosition(0)
                } else {
                    mAdapter.addData(items)
                }
                // Example: a new search queries page 0 and sets pageIndex to 1. Two quick pulls
                // then both request page 1. The first result to arrive is added and sets pageIndex
                // to 2, so the second result fails the page check and is dropped.
                pageIndex++
            }
        }
    }

    /***
     * 开始搜索文案
     */
    private fun startSearch(){
        QMUIKeyboardHelper.hideKeyboard(et_search)
        showLoading("正在搜索")
        // Resetting to 0 makes the next accepted result replace the list instead of appending to
        // it.
        pageIndex = 0
        loadSearchData()
        // The keyword is saved while the query is still running, so it enters the history even if
        // the search finds nothing.
        saveKeyword()
    }

    /***
     * 添加关键字标签
     * @param text 内容
     * @param isFront 是否添加到前面
     */
    private fun addKeywordTag(text:String, isFront:Boolean){
        val btn = QMUIAlphaTextView(mContext)
        btn.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        btn.text = text
        btn.setTextSize(12f)
        btn.setTextColor(Color.BLACK)
        btn.includeFontPadding = false
        btn.setPadding(
            tagPaddingHorizontal,
            tagPaddingVertical,
            tagPaddingHorizontal,
            tagPaddingVertical
        )
        btn.setBackgroundResource(R.drawable.shape_content)
        btn.setOnClickListener {
            // The listener captures both the view and its text, so a tap removes this exact tag
            // and searches with its text.
            onTagClick(btn, text, it)
        }
        btn.setOnLongClickListener {
            onTagLongClick(btn, text, it)
        }
        if (isFront){
            qfl_search.addView(btn,0)
        }else{
            qfl_search.addView(btn)
        }
    }

    /***
     * 长按标签
     */
    private fun onTagLongClick(btn: QMUIAlphaTextView, text: String, view: View):Boolean {
        QMUIDialog.MessageDialogBuilder(mContext)
            .apply {
                setMessage("是否要删除此条搜索记录？")


                addAction("取消"){dialog, which ->
                    dismissDialog(dialog,which)
                }

                addAction("确认"){dialog, which ->
                    deleteKeyword(btn,text,dialog,which)
                }


            }.show()
        // Returning true consumes the long press, so the click listener does not also run when
        // the press is released.
        return true
    }

    private fun deleteKeyword(btn: QMUIAlphaTextView, text: String,dialog: QMUIDialog,which: Int) {
        dialog.dismiss()
        qfl_search.removeView(btn)
        // Deletes every stored row with this content, which matches saveKeyword keeping one row
        // per keyword.
        LitePal.deleteAll(SearchModel::class.java, "content=?", text)
    }

    private fun dismissDialog(dialog: QMUIDialog,which: Int) {
        dialog.dismiss()
    }

    /***
     * 点击标签
     */
    private fun onTagClick(btn: QMUIAlphaTextView, text: String, view: View) {
        // The tag is removed here, and saveKeyword adds it again at the front, which moves it to
        // the top of the history.
        qfl_search.removeView(btn)
        et_search.setText(text)
        et_search.setSelection(text.length)
        keyword = text
        startSearch()
    }

    /***
     * 保存搜索关键词
     */
    private fun saveKeyword() {
        // Deleting any earlier row with the same text before saving keeps the keyword stored once.
        LitePal.deleteAll(SearchModel::class.java,"content=?",keyword)
        SearchModel()
            .apply {
                content = keyword
                save()
            }
        // Walks the children from the end, so removing one does not shift the indexes still to be
        // checked. This drops any tag with the same text before the new one is added at the front.
        for (i in qfl_search.childCount - 1 downTo 0) if ((qfl_search.getChildAt(i) as? QMUIAlphaTextView)?.text?.toString() == keyword) qfl_search.removeViewAt(i)
        addKeywordTag(keyword,true)
    }

    private fun onSearchKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // Checking ACTION_UP makes one Enter press start a single search, not one for the down
        // event and another for the up event.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
            keyword = et_search.text.toString()
            if (keyword.isEmpty()) {
                Toast.makeText(
                    this,
                    "请输入关键字",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                startSearch()
            }
            return true
        }
        return false
    }

    /***
     * 取消
     */
    private fun onCancelClick(view: View) {
        finish()
    }

    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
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
     * 拉动动作
     */
    private fun onPullAction(action: QMUIPullLayout.PullAction) {
        //getPullEdge() 为 PULL_EDGE_BOTTOM 时：有关键字则延迟加载下一页再结束拉动
        if (action.getPullEdge() == QMUIPullLayout.PULL_EDGE_BOTTOM) {
            if (keyword.isEmpty()){
                pull_layout.post {
                    finishPull(action)
                }
            }else{
                pull_layout.postDelayed({
                    loadDataAndFinishPull(action)
                }, 500)
            }
        }else {
            pull_layout.post {
                finishPullRefresh(action)
            }
        }
    }

    private fun finishPull(action: QMUIPullLayout.PullAction){
        pull_layout.finishActionRun(action)
    }

    private fun loadDataAndFinishPull(action: QMUIPullLayout.PullAction){
        // loadSearchData is asynchronous, so finishActionRun(action) runs before the next page arrives.
        loadSearchData()
        pull_layout.finishActionRun(action)
    }

    private fun finishPullRefresh(action: QMUIPullLayout.PullAction){
        pull_layout.finishActionRun(action)
    }

}
