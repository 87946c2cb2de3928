/*
 * Shows the consent dialog with its text built from spans, two of which open the policy pages.
 * showPrivacy first reads a stored flag and returns at once if it is set. Otherwise the caller's
 * listener receives the choice, and the flag is written only on agreement. Declining stores
 * nothing, so the next call shows the dialog again.
 */
package quan.ming.du.view

import android.app.Activity
import android.graphics.Color
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SpanUtils
import quan.ming.du.R
import quan.ming.du.activity.PrivacyActivity
import quan.ming.du.dialog.TwoButtonDialog
import quan.ming.du.util.PrefsHelper

/**
 * The consent dialog of the privacy terms, on TwoButtonDialog. Consent is stored once given, so
 * the dialog shows on every start until then.
 */
object PrivacyDialog {

    /**
     * Consent is kept in its own preferences file, named by this constant, under a single boolean
     * key.
     */
    private const val PREFS_NAME = "privacy"
    private const val KEY_AGREED = "privacy_agreed"

    /**
     * The caller's side of the two buttons. Positive is 同意 (the right button) and negative is 不同意
     * (the left button).
     */
    interface OnClickBottomListener {
        fun onPositiveClick()
        fun onNegtiveClick()
    }

    /**
     * Returns false when consent was already given; otherwise shows the dialog and returns true.
     * Agreeing stores consent before the listener runs.
     */
    @JvmStatic
    fun showPrivacy(activity: Activity, listener: OnClickBottomListener): Boolean {
        // A missing key reads as false, so a first start always goes on to show the dialog.
        val prefs = PrefsHelper(activity, PREFS_NAME)
        if (prefs.getBoolean(KEY_AGREED, false)) {
            return false
        }
        // The body text is passed empty here and filled in with spans once the dialog shows. 不同意
        // sits on the left in black, and 同意 sits on the right in the theme colour.
        val dialog = TwoButtonDialog(
            activity, "用户协议和隐私政策", "", "不同意", R.color.black, "同意", R.color.theme_color,
            object : TwoButtonDialog.ButtonClickListener {
                override fun onLeftClick(dialog: TwoButtonDialog) {
                    // Nothing is stored on refusal, so the decision of what to do next rests with
                    // the listener.
                    listener.onNegtiveClick()
                }

                override fun onRightClick(dialog: TwoButtonDialog) {
                    // Stored before the listener runs, so anything the listener starts already
                    // sees consent as given.
                    prefs.putBoolean(KEY_AGREED, true)
                    listener.onPositiveClick()
                }
            })
        dialog.show()
        // The content is set after show(), when the dialog's views exist, so that it can carry
        // the two links.
        val tvContent = dialog.findViewById<TextView>(R.id.tvContent)
        tvContent.text = SpanUtils()
            .append("欢迎使用" + activity.getString(R.string.app_name) + "！我们非常重视您的个人信息和隐私保护。在您使用前，请仔细阅读")
            .append("《用户协议》").setClickSpan(PolicyLink(activity, 1))
            .append("与")
            .append("《隐私政策》").setClickSpan(PolicyLink(activity, 0))
            .append("，您同意并接受全部条款后方可开始使用。")
            .create()
        // Without LinkMovementMethod, taps on the text never reach the click spans.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        // Hides the highlight that a link would otherwise show while it is being pressed.
        tvContent.highlightColor = Color.TRANSPARENT
        return true
    }

    /**
     * Opens PrivacyActivity on the given page type (1 user agreement, 0 privacy policy).
     */
    private class PolicyLink(private val activity: Activity, private val type: Int) : ClickableSpan() {
        /**
         * Each tap opens the page again, with the type given when the span was made.
         */
        override fun onClick(widget: View) {
            PrivacyActivity.startActivity(activity, type)
        }

        /**
         * Links are drawn in the theme colour without an underline, instead of the default link
         * look.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(activity, R.color.theme_color)
            ds.isUnderlineText = false
        }
    }
}
