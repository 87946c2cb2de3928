package quan.ming.du.activity

import quan.ming.du.loginAndVip.ui.VipcenActivity
import quan.ming.du.view.HomeDialog

/**
 * Holds the MainActivity so the dialog can start VipcenActivity from it.
 */
internal class VipCallback(private val activity: MainActivity):HomeDialog.VipTipListener{

    override fun doBuy() {
        VipcenActivity.startVipCenter(activity)
    }

    override fun doClose() {
        super.doClose()
    }
}
