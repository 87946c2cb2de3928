/*
 * Sets up the app's home screen: a bottom tab bar of five tabs tied by position to five fragments
 * in a non-swipeable pager, plus a VIP promotion dialog. init builds the tabs and pager, starts
 * the user and statistics helpers, and calls ActionUtil.request. Only when that reports a code
 * other than 200 does requestVipConfig fetch the card config. showVipBanner loads the config's
 * image with Glide and shows the dialog once the drawable is ready, and VipCallback handles its
 * buttons. onResume clears bannerView whenever the user is VIP.
 */
package quan.ming.du.activity

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import com.rxjava.rxlife.RxLife
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.android.synthetic.main.activity_main.*
import quan.ming.du.R
import quan.ming.du.manager.UserManager
import quan.ming.du.ad.AdActivity
import quan.ming.du.adapter.FragmentAdapter
import quan.ming.du.base.BaseFragment
import quan.ming.du.fragment.HomeFragment
import quan.ming.du.fragment.MainFragment2
import quan.ming.du.fragment.PasterFragment
import quan.ming.du.fragment.ToolsFragment
import quan.ming.du.loginAndVip.model.VipCardConfigModel
import quan.ming.du.loginAndVip.ui.MineFragment
import quan.ming.du.view.HomeDialog
import quan.ming.du.util.ActionUtil
import quan.ming.du.util.CountStatistics
import rxhttp.wrapper.param.RxHttp

class MainActivity : AdActivity() {
    override fun getLayoutId() = R.layout.activity_main

    /**
     * The builder is shared by all tabs: each call overwrites the icons and text, then builds, so
     * style settings made in setupTabs carry into every tab.
     */
    private fun buildTab(builder: QMUITabBuilder, normalIcon: Int, selectedIcon: Int, title: String): QMUITab {
        builder.setNormalDrawable(ContextCompat.getDrawable(this, normalIcon))
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, selectedIcon))
        builder.setText(title)
        return builder.build(this)
    }

    private fun setupTabs() {
        //禁止滑动
        pager.setSwipeable(false)
        // 10sp converted to pixels, used as the text size for both the normal and the selected
        // state.
        val mIndexTabInterval: Int = QMUIDisplayHelper.sp2px(this, 10)
        val builder = tabs.tabBuilder()
        builder.setSelectedIconScale(1.0f)
        builder.setTextSize(mIndexTabInterval, mIndexTabInterval)
        builder.setColor(Color.parseColor("#B9B9B9"), Color.BLACK)
        builder.setDynamicChangeIconColor(false)
        builder.skinChangeWithTintColor(false)
        // Tab order must match the fragment order in setupPager, since the pager is bound to the
        // tabs by index.
        tabs.addTab(buildTab(builder, R.mipmap.tab_copy_normal, R.mipmap.tab_copy_selected, "文案"))
        tabs.addTab(buildTab(builder, R.mipmap.tab_pic_normal, R.mipmap.tab_pic_selected, "图片"))
        tabs.addTab(buildTab(builder, R.mipmap.tab_sticker_normal, R.mipmap.tab_sticker_selected, "贴纸"))
        tabs.addTab(buildTab(builder, R.mipmap.tab_tool_normal, R.mipmap.tab_tool_selected, "工具"))
        tabs.addTab(buildTab(builder, R.mipmap.tab_mine_normal, R.mipmap.tab_mine_selected, "我的"))
        tabs.notifyDataChanged()
    }


    private fun setupPager() {
        val baseFragments = ArrayList<BaseFragment>()
        baseFragments.add(MainFragment2())
        baseFragments.add(HomeFragment())
        baseFragments.add(PasterFragment())
        baseFragments.add(ToolsFragment())
        baseFragments.add(MineFragment())
        pager.adapter = FragmentAdapter(supportFragmentManager, baseFragments)
        // A limit equal to the page count keeps every fragment alive once created, so switching
        // tabs does not rebuild them.
        pager.offscreenPageLimit = baseFragments.size
        tabs.setupWithViewPager(pager, false)
    }


    private fun requestVipConfig() {
        // VIP users never get the promotion dialog, so no request is made.
        if(UserManager.getInstance().isVip()){
            return
        }
        val params = RxHttp.postForm("api/vip/queryVipCardConfig")
        params.add("key", "YOUR_APP_KEY")
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle; a failed request is ignored.
        params.asClass(VipCardConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer {
                showVipBanner(this, it)
            }, Consumer { /* no config (no network, server error): no dialog */ })
    }


    private fun showVipBanner(activity: MainActivity, model: VipCardConfigModel) {
        // Only a 200 response with a non-empty image URL leads to a dialog.
        if (model.code != 200) {
            return
        }
        if (model.obj.imageUrl.isNullOrEmpty()) {
            return
        }
        Glide.with(activity.mContext).load(model.obj.imageUrl).into(
            object : CustomTarget<Drawable>() {
                override fun onLoadCleared(placeholder: Drawable?) {}
                // The dialog is shown only after the image has loaded, so a failed load shows
                // nothing.
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    HomeDialog.showVipDialog(activity.mContext, resource, VipCallback(activity))
                }
            }
        )
    }

    override fun init() {
        overridePendingTransition(R.anim.bottom_in, R.anim.top_out)
        setupTabs()
        setupPager()
        UserManager.getInstance().init()
        CountStatistics.report()
        ActionUtil.request { code ->
            if (code != 200) {
                requestVipConfig()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if(UserManager.getInstance().isVip()){
            if(bannerView.childCount>0){
                bannerView.removeAllViews()
            }
        }
    }


}
