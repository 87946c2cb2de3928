/*
 * Sells a VIP membership: it lists price options, keeps the chosen one in vipType and price, and
 * turns a pay tap into an order URL that is opened through resultLauncher. updateSelectedVip
 * writes the shared selection state, and startPay reads it when it builds the order. init must
 * register the launcher before any payment is opened. A RESULT_OK from the pay page sets
 * AppState.vipPending and reloads the user. doUserEvent then clears the flag and closes the screen
 * once UserManager reports VIP.
 */
package quan.ming.du.loginAndVip.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.graphics.Color
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.android.synthetic.main.app_activity_vip_center.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import quan.ming.du.R
import quan.ming.du.base.AppState
import quan.ming.du.base.BaseActivity
import quan.ming.du.activity.PrivacyActivity
import quan.ming.du.adapter.VipConfigAdapter
import quan.ming.du.manager.UserManager
import quan.ming.du.manager.VipTypeMapper
import quan.ming.du.entity.GridSpaceItemDecoration
import quan.ming.du.loginAndVip.model.UserEvent
import quan.ming.du.loginAndVip.model.UserRefreshEvent
import quan.ming.du.loginAndVip.model.VipGoodsModel
import quan.ming.du.util.DialogDismissEvent
import com.blankj.utilcode.util.SpanUtils
import quan.ming.du.util.ServerConfig
import quan.ming.du.util.VipUtils
import quan.ming.du.view.countdowntime.OnCountDownTimerListener
import java.net.URLEncoder

/**
 * =====描述: 会员中心（支付宝，微信支付方式选择页面）
 */
class VipcenActivity : BaseActivity() {

    /**
     * These are defaults only. initVipConfigList replaces them right away with the first price
     * entry.
     */
    private var vipType = "永久会员"
    private var price = "59.9"
    private lateinit var vipConfigAdapter: VipConfigAdapter
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>

    companion object {

        @JvmStatic
        fun startVipCenter(context: Context) {
            // Users who are not logged in go to the login screen with true instead of this screen.
            val isLogin = UserManager.getInstance().isLogin
            if (isLogin) {
                context.startActivity<VipcenActivity>()
            } else {
                LoginIndexActivity.start(context, true)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.app_activity_vip_center
    }

    private fun generateOrderNo(): String {
        // Math.random() lies in [0,1), so this is in [1000,10000) and toInt gives a four-digit
        // number. For example, 0.5 gives 5.5 * 1000 = 5500, and the order number becomes
        // "<millis>_5500_<app_id>".
        val ran = (Math.random() * 9 + 1) * 1000
        return (System.currentTimeMillis()
                .toString() + "_" + ran.toInt() + "_" + getString(R.string.app_id))
    }

    private fun initVipConfigList() {
        vipConfigAdapter = VipConfigAdapter()
        // The layout is a three-column grid, and the decoration is given the same span count of 3.
        rvVipConfig.layoutManager = GridLayoutManager(mContext, 3)
        rvVipConfig.addItemDecoration(
                GridSpaceItemDecoration(
                        3,
                        10,
                        15
                )
        )
        rvVipConfig.adapter = vipConfigAdapter
        // The adapter remembers the tapped position, so refreshData can restore the same option
        // after the list is reloaded.
        vipConfigAdapter.setOnItemClickListener { _, _, position ->
            vipConfigAdapter.setSelectedPosition(position)
            updateSelectedVip(vipConfigAdapter.getItem(position))
        }
        vipConfigAdapter.setList(VipUtils.listVipPriceConfig)
        // This expects listVipPriceConfig to have at least one entry, because index 0 of an empty
        // list throws.
        updateSelectedVip(VipUtils.listVipPriceConfig[0])
    }

    private fun initAgreementText() {
        val utils = SpanUtils()
        utils.append("开通前请阅读并同意")
        // Tapping the lead-in text toggles buyNow.isSelected. vipBtnClick reads that flag as
        // agreement to the terms, so the same view is both the text and the checkbox state.
        utils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                buyNow.isSelected = !buyNow.isSelected
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mActivity, R.color.color_page_divider)
            }
        })
        utils.append("《购买协议》")
        // The agreement title opens PrivacyActivity with 2 and is drawn without an underline.
        utils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.startActivity(mActivity, 2)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mActivity, R.color.app_content_text_color)
                ds.isUnderlineText = false
            }
        })
        buyNow.text = utils.create()
        // Without LinkMovementMethod the spans never get clicks. The transparent highlight hides
        // the press colour.
        buyNow.movementMethod = LinkMovementMethod.getInstance()
        buyNow.highlightColor = Color.TRANSPARENT
    }

    private fun updateSelectedVip(model: VipGoodsModel) {
        vipType = model.productKey
        // The displayed price and the stored price are the same string, and startPay sends that
        // string as the amount.
        tvprice.text = model.productPrice
        price = model.productPrice
    }

    private fun startCountDown() {
        // Cancelling first keeps a second timer from running when this is called again. 3600 *
        // 1000 ms is one hour.
        downTimeView.cancelDownTimer()
        downTimeView.setDownTime((3600 * 1000).toLong())
        downTimeView.setDownTimerListener(CountDownFinishListener)
        downTimeView.startDownTimer()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doDialogDismissEvent(event: DialogDismissEvent?) {
        // Any DialogDismissEvent closes this screen, whichever dialog sent it.
        finish()
    }

    private fun startPay(price: String, paytype: String) {
        val appName = getString(R.string.app_name)
        // Only the yearly and permanent keys keep their own label; every other key, monthly or
        // unknown, is named as a monthly membership.
        val productName: String = when (vipType) {
            "年度会员" -> "年度会员-$appName"
            "永久会员" -> "永久会员-$appName"
            else -> "月度会员-$appName"
        }
        val userManager = UserManager.getInstance()
        val user = userManager.user

        val orderno: String = generateOrderNo()
        val vipTypeCode = VipTypeMapper.getCode(vipType)
        // Each value is URL-encoded so that Chinese product names and other symbols stay intact as
        // query values. The VIP type goes out as the mapped code, not the display key.
        val orderUrl =
            ServerConfig.baseUrl + "m/orderApi/view?code=" + encodeParam(orderno) + "&amount=" + encodeParam(price) + "&name=" + encodeParam(productName) + "&remark=" + encodeParam(productName) + "&appid=YOUR_APP_ID&vipType=" + encodeParam(vipTypeCode.toString()) + "&username=" + encodeParam(user.username.toString()) + "&userid=" + encodeParam(user.id.toString()) + "&type=" + encodeParam(paytype)
        openPayUrl(orderUrl, paytype)
    }

    private fun encodeParam(value: String): String {
        // This uses form encoding, so a space becomes '+' and non-ASCII text becomes UTF-8 percent
        // escapes.
        return URLEncoder.encode(value, "UTF-8")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doUserEvent(event: UserEvent) {
        val userManager = UserManager.getInstance()
        // UserEvents for users who are not VIP do nothing. A VIP user clears the pending flag set
        // by refreshVipState and returns RESULT_OK to the caller.
        if (userManager.isVip) {
            val toast = Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT)
            toast.show()
            AppState.vipPending = false
            setResult(RESULT_OK)
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doUserRefreshEvent(event: UserRefreshEvent) {
        refreshData()
    }

    override fun init() {
        topBar.addRightImageButton(R.mipmap.icon_close_white_dialog, R.id.loginclose)
            .setOnClickListener { view ->
                handleClose()
            }
        topBar.setTitle("会员中心").setTextColor(Color.WHITE)
        initData()

        initAgreementText()

        initVipConfigList()

        // Only RESULT_OK counts as success. The VIP state is marked pending first, and the user
        // reload then lets doUserEvent confirm it.
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == RESULT_OK) {
                    refreshVipState()
                    UserManager.getInstance().reloadUser()
                }
            }
        startCountDown()
    }

    override fun onDestroy() {
        // Stops the one-hour countdown so it does not keep ticking after the screen is gone.
        downTimeView?.cancelDownTimer()
        super.onDestroy()
    }

    private fun handleClose() {
        // Users who are already VIP close at once. Everyone else first sees the close dialog,
        // which can still offer a purchase.
        val isVip = UserManager.getInstance().isVip
        if (isVip) {
            finish()
            return
        }
        VipCloseDialog.show(mContext, object : VipCloseDialog.Listener {
            override fun doBuy(vipType: String) {
                val member = UserManager.getInstance()
                if (member.isVip) {
                    finish()
                } else {
                    // PayHelper supplies the pay URL and type. Sending them through openPayUrl
                    // returns the result to the same launcher as a normal purchase.
                    PayHelper.pay(mActivity, vipType) { data, paytype ->
                        openPayUrl(data, paytype)
                    }
                }
            }

            override fun doClose() {
                finish()
            }
        })
    }

    /**
     * The checks run in this order: already VIP, then agreement accepted, then pay type. Any state
     * other than Alipay checked, including nothing chosen, pays with wxpay.
     */
    fun vipBtnClick(view: View) {
        if (view == qibpay) {
            val userManager = UserManager.getInstance()
            if (userManager.isVip) {
                showWarningTip("您已经是会员了")
                return
            }
            if (!buyNow.isSelected) {
                showWarningTip("请先同意购买协议")
                return
            }
            if (!rbAlipay.isChecked) {
                startPay(price, "wxpay")
            } else {
                startPay(price, "alipay")
            }
        }

    }

    /**
     * Registers this screen with EventBus, so doDialogDismissEvent, doUserEvent and doUserRefreshEvent get
     * their events.
     */
    private fun initData() {
        registerEventBus()
    }

    /**
     * Shows the price list again, keeping the selected option.
     */
    private fun refreshData() {
        vipConfigAdapter.setList(VipUtils.listVipPriceConfig)
        updateSelectedVip(vipConfigAdapter.getItem(vipConfigAdapter.getSelectedPosition()))
    }

    /**
     * The pay page reported success: the VIP state is pending until the reloaded user brings it.
     */
    private fun refreshVipState() {
        AppState.vipPending = true
    }

    /**
     * Opens the order page; its result comes back to resultLauncher.
     */
    private fun openPayUrl(url: String, payType: String) {
        resultLauncher.launch(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private object CountDownFinishListener : OnCountDownTimerListener {
        override fun onFinish() {
        }
    }

}
