package quan.ming.du.activity

import quan.ming.du.loginAndVip.ui.VipCenterActivity
import quan.ming.du.loginAndVip.ui.VipDialog

/**
 * Holds the MainActivity so the dialog can start VipCenterActivity from it.
 */
internal class VipCallback(private val activity: MainActivity):VipDialog.VipDialogCallback{

    override fun openVipCenter() {
        VipCenterActivity.start(activity)
    }

    override fun onCancel() {
        super.onCancel()
    }
}
