/*
 * Shows the collected pictures and stickers as two pages of a view pager, with a sliding tab bar
 * above them.
 */
package quan.ming.du.activity

import kotlinx.android.synthetic.main.activity_my_record.*
import quan.ming.du.R
import quan.ming.du.ad.AdActivity
import quan.ming.du.ad.AdFragment
import quan.ming.du.adapter.FragmentAdapter3
import quan.ming.du.fragment.PasterRecordFragment
import quan.ming.du.fragment.PicRecordFragment

class MyRecordActivity : AdActivity() {


    override fun getLayoutId() = R.layout.activity_my_record


    override fun init() {
        topBar.setTitle("我的收藏")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val baseFragments = ArrayList<AdFragment>()
        baseFragments.add(PicRecordFragment())
        baseFragments.add(PasterRecordFragment())
        val adapter = FragmentAdapter3(supportFragmentManager,baseFragments)
        view_pager.setAdapter(adapter)
        // The title array pairs by index with baseFragments, so both lists must keep the same
        // length and order.
        slide_bar.setViewPager(view_pager, arrayOf("图片","贴纸"))
    }


}
