/*
 * A two-button confirm dialog that cannot be cancelled, built from caller text and color
 * resources. onCreate sets the layout, narrows the window to 75% of the screen and binds the
 * texts. Each button first calls its optional listener method with this dialog and then dismisses.
 * Layout and view ids come from the app's resources (AppR), while the unqualified R, including the
 * default button colors, refers to the imported ad SDK's resources.
 */
package quan.ming.du.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.bytedance.sdk.openadsdk.R
import quan.ming.du.R as AppR

class TwoButtonDialog(
    context: Context,
    private val title: String,
    private val content: String,
    private val leftText: String,
    @ColorRes private val leftColor: Int,
    private val rightText: String,
    @ColorRes private val rightColor: Int,
    private val listener: ButtonClickListener?
) : Dialog(context, AppR.style.CustomDialog) {

    /**
     * Both callbacks receive the dialog while it is still showing, because dismiss runs only after
     * the callback returns.
     */
    interface ButtonClickListener {
        /**
         * @param dialog 弹窗本身
         */
        fun onLeftClick(dialog: TwoButtonDialog)
        fun onRightClick(dialog: TwoButtonDialog)
    }

    companion object {
        /**
         * Only content and listener are required; the other parameters default to 提示, 取消, 确认 and
         * the SDK's black color resource.
         */
        fun show(
            context: Context,
            title: String = "提示",           // 可选，默认"提示"
            content: String,                  // 必传
            leftText: String = "取消",         // 可选，默认"取消"
            leftColor: Int = R.color.black,   // 可选，默认黑色
            rightText: String = "确认",       // 可选，默认"确认"
            rightColor: Int = R.color.black,  // 可选，默认黑色
            listener: ButtonClickListener?
        ) {
            TwoButtonDialog(context, title, content, leftText, leftColor, rightText, rightColor, listener).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must exist before bindViews runs its findViewById lookups.
        setContentView(AppR.layout.dialog_tow_button)

        // 调整窗口大小
        adjustWindowWidth()

        // 设置对话框属性
        setCanceledOnTouchOutside(false)
        // With back and outside taps disabled, the two buttons are the only way to close the
        // dialog.
        setCancelable(false)

        // 初始化界面
        bindViews()
    }

    private fun bindViews() {
        // 设置标题（直接显示String参数）
        findViewById<TextView>(AppR.id.tvTitle).text = title

        // 设置内容（直接显示String参数）
        findViewById<TextView>(AppR.id.tvContent).text = content

        // 设置左侧按钮
        findViewById<TextView>(AppR.id.tvLeftBtn).apply {
            text = leftText  // 直接显示String参数
            // leftColor is a color resource id resolved here, not an ARGB value; an id that names
            // no color makes ContextCompat.getColor throw.
            setTextColor(ContextCompat.getColor(context, leftColor))  // 通过ContextCompat获取颜色
            setOnClickListener { listener?.onLeftClick(this@TwoButtonDialog);dismiss() }
        }

        // 设置右侧按钮
        findViewById<TextView>(AppR.id.tvRightBtn).apply {
            text = rightText  // 直接显示String参数
            setTextColor(ContextCompat.getColor(context, rightColor))  // 通过ContextCompat获取颜色
            // The listener may be null, in which case the tap only dismisses.
            setOnClickListener { listener?.onRightClick(this@TwoButtonDialog);dismiss() }
        }
    }

    private fun adjustWindowWidth() {
        val wm = window?.windowManager
        val display = wm?.defaultDisplay
        val lp = window?.attributes
        val point = Point()
        display?.getSize(point)
        // On a 1440 px wide display, for example, the dialog becomes 1080 px wide.
        lp?.width = (point.x * 0.75).toInt() // 屏幕宽度的75%
        window?.attributes = lp
    }
}
