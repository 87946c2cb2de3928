/*
 * Shows one of three legal documents in a web view, chosen by the type extra: 0 loads a policy
 * page whose path comes from the server, while 2 and any other value load bundled HTML assets.
 * When a page finishes loading, onPageFinished decides whether runPageScripts injects app-specific
 * text by calling JavaScript functions in the page. pageType and loadFailed are the shared state
 * that link the load path to that decision, and both must be set before a page finishes.
 */
package quan.ming.du.activity

import android.content.Context
import android.view.View
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import io.reactivex.rxjava3.functions.Consumer
import org.jetbrains.anko.startActivity
import quan.ming.du.R
import quan.ming.du.ad.AdConfig
import quan.ming.du.base.BaseActivity
import quan.ming.du.loginAndVip.model.ChannelIdConfig
import quan.ming.du.loginAndVip.model.PolicyInfoModel
import quan.ming.du.util.ServerConfig
import quan.ming.du.view.ProgressWebView
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser

class PrivacyActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.act_policy
    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context?, type: Int) {
            // A null context returns without starting anything; init reads the type extra back
            // with 0 as its default.
            if (context == null) return
            context.startActivity<PrivacyActivity>("type" to type)
        }
    }

    /**
     * 0 selects the privacy policy, 2 the purchase agreement and anything else the user agreement.
     */
    private var pageType = 0
    /**
     * Set when the server page could not be used, so onPageFinished knows the bundled fallback is
     * showing.
     */
    private var loadFailed = false

    private fun loadPolicyInfo() {
        showLoading("加载中...")
        val request = RxHttp.postForm("api/getPolicyInfo")
        request.add("umengid", "quan.ming.du")
        request.add("channelId", ChannelIdConfig.getValue())
        // RxLife.toMain delivers results on the main thread, bound to this activity, so both
        // callbacks touch the web view directly.
        request.asParser<PolicyInfoModel>(object : SimpleParser<PolicyInfoModel>() {}).to(RxLife.toMain(this))
            .subscribe(Consumer<PolicyInfoModel> {
                    hideLoading()
                    System.out.println("onNext: $it")
                    // Only code 200 uses the server page, built from baseUrl plus "m/" plus
                    // pageUrl; any other code falls back to the bundled asset.
                    if (it.code == 200) {
                        findViewById<ProgressWebView>(R.id.webView).loadUrl(ServerConfig.baseUrl + "m/" + it.obj.pageUrl)
                    } else {
                        loadFailed = true
                        findViewById<ProgressWebView>(R.id.webView).loadUrl("file:///android_asset/privacy_policy.html")
                    }
                },
                Consumer<Throwable> {
                    hideLoading()
                    loadFailed = true
                    it.printStackTrace()
                    System.out.println("onError: $it")
                    findViewById<ProgressWebView>(R.id.webView).loadUrl("file:///android_asset/privacy_policy.html")
                })
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onPageFinished() {
        // For the policy type, scripts run only over the bundled fallback and never over the
        // server page; every other type loads a bundled page and always gets them.
        if (pageType == 0) {
            if (loadFailed) {
                runPageScripts()
            }
        } else {
            runPageScripts()
        }
    }

    private fun runPageScripts() {
        // Each value is spliced between single quotes inside the script text, so it must not
        // contain a single quote, or the call fails to parse.
        findViewById<ProgressWebView>(R.id.webView).evaluateJavascript(
            "setCompany('" + getString(R.string.app_company) + "')"
        ) {
            onCompanyScript(
                it
            )
        }
        findViewById<ProgressWebView>(R.id.webView).evaluateJavascript(
            "textModify('" + getString(org.litepal.R.string.app_name) + "')"
        ) {
            onAppNameScript(
                it
            )
        }
        findViewById<ProgressWebView>(R.id.webView).evaluateJavascript(
            "setVipContent('丰富图片素材、经典唯美文案、图片编辑、无广告打扰')"
        ) {
            onVipScript(
                it
            )
        }
        // The personalised-ads notice line is added only when AdConfig.opNoticeState() returns
        // true.
        if (AdConfig.opNoticeState()) {
            findViewById<ProgressWebView>(R.id.webView).evaluateJavascript(
                "setNotice('6.若您不想接受个性化广告服务，您可以在【我的-个性化推荐】进行关闭管理。若您选择关闭，" +
                        "您看到的广告数量不会减少，但本产品将不再向您展示个性化广告，您看到的广告将可能与您的偏好相关度降低')"
            ) { onNoticeScript(it) }
        }
        // The contact line is added only when R.string.app_channel equals this one channel value.
        if ("xiaomi" == getString(R.string.app_channel)) {
            findViewById<ProgressWebView>(R.id.webView).evaluateJavascript(
                "setQQ('或者添加QQ：123456789与我们取得联系。')"
            ) {
                onQQScript(
                    it
                )
            }
        }
    }

    private fun onCompanyScript(result: String?) {

    }

    private fun onAppNameScript(result: String?) {

    }

    private fun onVipScript(result: String?) {

    }

    private fun onNoticeScript(result: String?) {

    }

    private fun onQQScript(result: String?) {

    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener(this::onBackClick)

        // Read before any page load starts, because onPageFinished branches on it each time a page
        // completes.
        pageType = intent.getIntExtra("type", 0)
        findViewById<ProgressWebView>(R.id.webView).settings.defaultTextEncodingName = "UTF-8"
        findViewById<ProgressWebView>(R.id.webView).setOnPageFinishedListener { onPageFinished() }
        when (pageType) {
            0 -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("隐私政策")
                loadPolicyInfo()
            }
            2 -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("购买协议")
                findViewById<ProgressWebView>(R.id.webView).loadUrl("file:///android_asset/vip.html")
            }
            else -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("用户协议")
                findViewById<ProgressWebView>(R.id.webView).loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }
}
