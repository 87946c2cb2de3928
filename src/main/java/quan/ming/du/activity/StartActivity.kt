/*
 * Holds the splash screen up and then either shows the privacy dialog or goes straight on to
 * LauncherActivity. The splash is installed in preInit, and init keys its keep-on-screen condition
 * to keepSplash, which a coroutine clears. The first onResume after init calls showPrivacyDialog.
 * PrivacyListener then sends acceptance to launchLauncher and refusal to finish.
 */
package quan.ming.du.activity

import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import com.umeng.commonsdk.UMConfigure
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import quan.ming.du.App
import quan.ming.du.R
import quan.ming.du.base.BaseActivity
import quan.ming.du.view.PrivacyDialog

class StartActivity : BaseActivity() {

    /**
     * init() reads this, so preInit must have set it first.
     */
    private lateinit var mSplashScreen: SplashScreen
    private lateinit var mCoroutineScope: CoroutineScope
    /**
     * This is atomic because a Default-dispatcher coroutine clears it while the splash condition
     * reads it on the main thread.
     */
    private val keepSplash = AtomicBoolean(true)
    /**
     * Set in init, so the first onResume always decides: privacy dialog or next screen. Cleared
     * there, so a later resume does not show a second dialog.
     */
    private var ready = false

    override fun getLayoutId(): Int {
        return R.layout.layout_start
    }

    override fun preInit() {
        super.preInit()
        mSplashScreen = installSplashScreen()
    }

    override fun init() {
        mSplashScreen.let {
            it.setKeepOnScreenCondition {
                keepSplash.get()
            }
            // SupervisorJob on Main; onDestroy cancels the scope, which also stops any child still
            // pending.
            mCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
            ready = true
            mCoroutineScope.launch(Dispatchers.Default) {
                // The flag goes from true to false only once; from then on the splash may be
                // dismissed.
                keepSplash.compareAndSet(true, false)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCoroutineScope.cancel()
    }

    override fun onResume() {
        super.onResume()
        if (ready) {
            ready = false
            showPrivacyDialog()
        }
    }

    // Goes straight on when the privacy dialog is not shown
    private fun showPrivacyDialog(provider: SplashScreenViewProvider? = null) {
        // Called from onResume, provider is null, so remove() does nothing there.
        if (!PrivacyDialog.showPrivacy(this, PrivacyListener(provider, this))) {
            provider?.remove()
            launchLauncher()
        }
    }

    private fun launchLauncher() {
        // The policy grant is reported as accepted before LauncherActivity starts.
        UMConfigure.submitPolicyGrantResult(App.getInstance(), true)
        startActivity<LauncherActivity>()
        finish()
        // Zero animation resources turn off the transition after this screen finishes.
        overridePendingTransition(0, 0)
    }

    class PrivacyListener(
        private val provider: SplashScreenViewProvider?,
        private val activity: StartActivity
    ) :
        PrivacyDialog.OnClickBottomListener {
        // 隐私钩子
        override fun onPositiveClick() {
            provider?.remove()
            activity.launchLauncher()
        }

        // 不接受隐私
        override fun onNegtiveClick() {
            provider?.remove()
            activity.finish()
        }
    }

}
