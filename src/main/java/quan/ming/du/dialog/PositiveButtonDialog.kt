/*
 * A non-cancelable dialog with one button, whose background the caller supplies, and a click
 * passes 1 to event. The button never dismisses the dialog, so the caller must close it from
 * event.
 */
package quan.ming.du.dialog

import android.app.Dialog
import android.content.Context
import android.widget.Checkable
import androidx.annotation.DrawableRes
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import quan.ming.du.R
import quan.ming.du.util.ext.lastClickTime

/**
 * 唯一按钮弹窗
 */
class PositiveButtonDialog(context: Context, @DrawableRes backgroundRes: Int, event: (Int) -> Unit) : Dialog(context, R.style.CustomDialog) {

    init {
        setContentView(R.layout.dialog_positive_button)

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<QMUIAlphaTextView>(R.id.tvPositive).apply {
            setBackgroundResource(backgroundRes)
            // 200ms 内的重复点击被忽略
            setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - this.lastClickTime > 200 || this is Checkable) {
                    // The timestamp is stored before event runs, so a second tap within 200 ms of
                    // this one is dropped.
                    this.lastClickTime = currentTimeMillis
                    event.invoke(1)
                }
            }
        }
    }
}
