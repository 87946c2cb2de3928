/*
 * An agreement prompt that cannot be cancelled. onCreate sets the layout, sizes the window to
 * three quarters of the screen width, locks cancellation and wires the views. The agreement text
 * carries a tappable 《购买协议》 span that opens PrivacyActivity with 2. Cancel only dismisses; the
 * open button calls the optional listener first and then dismisses.
 */
package quan.ming.du.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import quan.ming.du.R
import quan.ming.du.activity.PrivacyActivity
import com.blankj.utilcode.util.SpanUtils

class PrivacyAgreementDialog(context: Context, private val listener: OpenVipListener?) : Dialog(context, R.style.CustomDialog) {

    interface OpenVipListener {
        fun onOpenVip()
    }

    companion object {
        /**
         * Builds a fresh instance for each call and shows it at once.
         */
        fun show(context: Context, listener: OpenVipListener?) {
            PrivacyAgreementDialog(context, listener).show()
        }
    }

    private fun setupListeners() {
        // 设置协议文字
        setupAgreementText()

        // 取消按钮
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }

        // 开通按钮
        findViewById<TextView>(R.id.tvOpenVip).setOnClickListener {
            // The listener runs before dismiss; with a null listener the button only closes the
            // dialog.
            listener?.onOpenVip()
            dismiss()
        }
    }

    private fun setupAgreementText() {
        val spanUtils = SpanUtils()
        spanUtils.append("我已阅读并同意")

        // 添加可点击的协议部分
        spanUtils.append("《购买协议》")
        // Colors only the 《购买协议》 segment appended just before.
        spanUtils.setForegroundColor(ContextCompat.getColor(context, R.color.theme_color))
        spanUtils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // 点击购买协议跳转到PrivacyActivity
                PrivacyActivity.startActivity(context, 2)
            }

            // Replaces the default link style so the span keeps the theme color and has no
            // underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, R.color.theme_color)
                ds.isUnderlineText = false
            }
        })

        val tvContent = findViewById<TextView>(R.id.tvContent)
        tvContent.text = spanUtils.create()
        // Without LinkMovementMethod the ClickableSpan gets no taps, and the transparent highlight
        // hides the pressed-link background.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        tvContent.highlightColor = Color.TRANSPARENT
    }

    private fun adjustWindowWidth() {
        // 设置对话框宽度为屏幕的3/4
        val wm = window?.windowManager
        val display = wm?.defaultDisplay
        val lp = window?.attributes
        val point = Point()
        display?.getSize(point)
        // For example, a 1080 px wide display gives a dialog 810 px wide.
        lp?.width = (point.x * 0.75).toInt()  // 宽度为屏幕的3/4
        window?.attributes = lp
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content must be set first, because adjustWindowWidth and setupListeners look up
        // views and attributes of this window.
        setContentView(R.layout.dialog_privacy_agreement)

        // 调整窗口大小
        adjustWindowWidth()

        // 设置对话框属性
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        // 设置事件监听
        setupListeners()
    }
}
