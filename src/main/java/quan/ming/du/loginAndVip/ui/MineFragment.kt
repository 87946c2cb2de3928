/*
 * Profile tab built in code. onCreateView makes a user line, a 登录 button and a RecyclerView menu
 * whose items are drawable ids, and refreshUser switches between the signed-in and signed-out
 * layout each time the fragment resumes. Menu taps are dispatched by comparing the tapped drawable
 * id with the known ids, so the id list given to LoginMineAdapter and the branches of onMenuClick
 * must name the same drawables.
 */
package quan.ming.du.loginAndVip.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quan.ming.du.R
import quan.ming.du.activity.MyRecordActivity
import quan.ming.du.activity.PrivacyActivity
import quan.ming.du.adapter.LoginMineAdapter
import quan.ming.du.base.BaseFragment
import quan.ming.du.kefu.KfChatHelper
import quan.ming.du.manager.UserManager

/**
 * 我的: who is signed in and whether they are VIP, and once signed in the menu of
 * LoginMineAdapter (我的收藏, 客服 with its unread badge, 会员中心, 用户协议, 隐私政策). Signed out,
 * it offers 登录. The view is built in code; it is brought up to date on every resume, so it shows
 * a sign-in made on another screen.
 */
class MineFragment : BaseFragment() {

    companion object {
        // Menu items are drawable ids (see LoginMineAdapter); the chat item is R.drawable.icon_mine_chat.
        private const val ICON_COLLECT = R.drawable.icon_mine_collect
        private const val ICON_VIP = R.drawable.icon_mine_vip
        private const val ICON_AGREEMENT = R.drawable.icon_mine_agreement
        private const val ICON_PRIVACY = R.drawable.icon_mine_privacy
    }

    /**
     * All four are lateinit and are set in onCreateView(), so reading them before that has run
     * throws.
     */
    private lateinit var tvUser: TextView
    private lateinit var btnLogin: Button
    private lateinit var rvMenu: RecyclerView
    private lateinit var menuAdapter: LoginMineAdapter

    /**
     * No layout is inflated: onCreateView() builds the view.
     */
    override fun getLayoutId(): Int = 0

    override fun onCreateView(): View {
        val context = requireContext()
        tvUser = TextView(context)
        tvUser.textSize = 18f
        tvUser.setPadding(48, 48, 48, 24)
        btnLogin = Button(context)
        btnLogin.text = "登录"
        // Passes toVip false, so signing in from here only returns to this tab.
        btnLogin.setOnClickListener { LoginIndexActivity.start(context, false) }
        // The list holds the drawable ids themselves, so getItem(position) in the click listener
        // gives back the id that onMenuClick matches.
        menuAdapter = LoginMineAdapter(mutableListOf(ICON_COLLECT, R.drawable.icon_mine_chat, ICON_VIP, ICON_AGREEMENT, ICON_PRIVACY))
        menuAdapter.setOnItemClickListener { _, _, position -> onMenuClick(menuAdapter.getItem(position)) }
        rvMenu = RecyclerView(context)
        rvMenu.layoutManager = LinearLayoutManager(context)
        rvMenu.adapter = menuAdapter

        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.addView(tvUser)
        root.addView(btnLogin, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // MATCH_PARENT height lets the menu fill the space left under the name line and the
        // button.
        root.addView(rvMenu, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return root
    }

    override fun onResume() {
        super.onResume()
        refreshUser()
    }

    private fun refreshUser() {
        val userManager = UserManager.getInstance()
        // Signed out, the whole menu is hidden, so collect, chat, VIP and policy items can only be
        // reached after sign-in.
        if (userManager.isLogin) {
            // Example: a non-VIP user with nick name 用户5678 sees "用户5678" above "普通用户" on two
            // lines.
            tvUser.text = userManager.user.nickName + "\n" + (if (userManager.isVip) "VIP会员" else "普通用户")
            btnLogin.visibility = View.GONE
            rvMenu.visibility = View.VISIBLE
            // The unread count comes back through a callback and is pushed into the adapter as the
            // chat item's badge. It is fetched again on every resume.
            KfChatHelper.getInstance().getUnreadCount { count -> menuAdapter.setBadgeCount(count) }
        } else {
            tvUser.text = "未登录"
            btnLogin.visibility = View.VISIBLE
            rvMenu.visibility = View.GONE
        }
    }

    private fun onMenuClick(icon: Int) {
        // An id that matches no branch does nothing.
        when (icon) {
            ICON_COLLECT -> startActivity(Intent(requireContext(), MyRecordActivity::class.java))
            R.drawable.icon_mine_chat -> KfChatHelper.getInstance().initChat()
            ICON_VIP -> VipcenActivity.startVipCenter(requireContext())
            ICON_AGREEMENT -> PrivacyActivity.startActivity(requireContext(), 1)
            ICON_PRIVACY -> PrivacyActivity.startActivity(requireContext(), 0)
        }
    }
}
