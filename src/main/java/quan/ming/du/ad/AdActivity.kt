/*
 * Gates feature work behind an ad. Activities extend AdActivity, call showAd, and put the gated
 * work in onAdClosed. AdFragment reuses the same dialog function below.
 */
package quan.ming.du.ad

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import quan.ming.du.base.BaseActivity
import quan.ming.du.manager.UserManager

/**
 * A button that needs the ad calls showAd; the work it starts goes in onAdClosed, which runs at
 * once for a VIP user and after the ad is closed for anyone else.
 */
abstract class AdActivity : BaseActivity() {

    /**
     * key names the feature (the counter key); every key gets the same ad.
     */
    fun showAd(key: String = "") {
        // The VIP state is read on every call, so a user who has just become VIP skips the ad from
        // the next tap on.
        if (UserManager.getInstance().isVip) {
            onAdClosed()
        } else {
            showAdStandIn(this) { onAdClosed() }
        }
    }

    /**
     * Runs once the ad is over.
     */
    open fun onAdClosed() {}

    /**
     * Overridden by PhotographActivity; nothing in the app reads it.
     */
    open fun isTranslucent(): Boolean = false
}

/**
 * Stand-in for the ad SDK (ads are not rebuilt): a plain dialog over the screen that only the
 * "关闭" button closes; closing it runs onClosed.
 */
internal fun showAdStandIn(context: Context, onClosed: () -> Unit) {
    val dialog = Dialog(context)
    val content = LinearLayout(context)
    content.orientation = LinearLayout.VERTICAL
    content.addView(TextView(context).apply { text = "广告" })
    content.addView(Button(context).apply {
        text = "关闭"
        setOnClickListener {
            // The dialog is dismissed before onClosed runs, so it does not outlive a screen that
            // onClosed finishes or replaces.
            dialog.dismiss()
            onClosed()
        }
    })
    dialog.setContentView(content)
    // With cancelling off, Back and outside taps leave the dialog open, so onClosed is reached
    // only from the button.
    dialog.setCancelable(false)
    dialog.show()
}
