/*
 * Fragment version of the ad gate: requestPendingAction shows the same ad dialog as AdActivity
 * unless the user is VIP, and then calls runPendingAction.
 */
package quan.ming.du.ad

import android.view.View

import quan.ming.du.base.BaseFragment
import quan.ming.du.manager.UserManager

/**
 * Fragment counterpart of AdActivity: requestPendingAction is the trigger and runPendingAction the
 * hook. initKotlinWidget runs each time the view has been built, so it may use requireView().
 */
abstract class AdFragment : BaseFragment() {

    fun requestPendingAction() {
        if (UserManager.getInstance().isVip) {
            runPendingAction()
        } else {
            // requireContext() throws when the fragment is not attached, so call this only while
            // it is attached.
            showAdStandIn(requireContext()) { runPendingAction() }
        }
    }

    /**
     * Runs once the ad is over.
     */
    open fun runPendingAction() {}

    open fun initKotlinWidget() {}

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        initKotlinWidget()
    }
}
