/*
 * Shows a single message in a dialog as wide as the screen. It can be cancelled by back or outside
 * touch only when cancelable is true, so null counts as false.
 */
package quan.ming.du.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import quan.ming.du.R

class TipsDialog(private val context: Context, private val tipsContent: String, private val cancelable: Boolean?) : Dialog(context, R.style.mcDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tips)
        // Overrides the style's width with the full screen width from QMUIDisplayHelper.
        window?.attributes?.width = com.qmuiteam.qmui.util.QMUIDisplayHelper.getScreenWidth(context)
        setCanceledOnTouchOutside(cancelable == true)
        setCancelable(cancelable == true)

        findViewById<TextView>(R.id.tvTipsContent).text = tipsContent
    }
}
