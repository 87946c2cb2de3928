/*
 * Builds its whole view in onCreate, which Dialog runs on the first show(): a title, a list of the
 * VIP goods from VipUtils, and two buttons that dismiss the dialog before calling the Listener.
 * The adapter keeps the selected row. Tapping a row only moves that selection, and 立即开通 passes the
 * selected goods' productKey to doBuy.
 */
package quan.ming.du.loginAndVip.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quan.ming.du.R
import quan.ming.du.adapter.VipRetentionVipAdapter
import quan.ming.du.util.VipUtils

/**
 * Retention offer shown when a non-VIP user closes the VIP center: the VIP goods at their offer
 * price, with buy (the ticked goods) and close. Only the two buttons close it. The view is built in code.
 */
class VipCloseDialog(context: Context, private val listener: Listener) : Dialog(context, R.style.CustomDialog) {

    /**
     * doBuy gets a productKey such as 永久会员, which is what PayHelper.pay looks up as its vipType.
     */
    interface Listener {
        fun doClose()
        fun doBuy(vipType: String)
    }

    companion object {
        @JvmStatic
        fun show(context: Context, listener: Listener) {
            // Each call makes a new dialog with a new adapter, so no selection carries over from
            // an earlier one.
            VipCloseDialog(context, listener).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val goodsAdapter = VipRetentionVipAdapter()
        goodsAdapter.setOnItemClickListener { _, _, position ->
            goodsAdapter.setSelectedPosition(position)
        }
        goodsAdapter.setList(VipUtils.listVipPriceConfig)

        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.setBackgroundResource(R.drawable.bg_dialog)
        content.setPadding(0, 32, 0, 32)
        content.addView(TextView(context).apply {
            text = "限时特惠，确定要离开吗？"
            textSize = 17f
            setTextColor(Color.BLACK)
            gravity = Gravity.CENTER
            setPadding(32, 16, 32, 16)
        })
        content.addView(RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = goodsAdapter
        })
        // The dialog is dismissed first, so a listener that closes the screen leaves no dialog on it.
        content.addView(Button(context).apply {
            text = "立即开通"
            setOnClickListener {
                dismiss()
                // selectedItem is read at click time, so the row tapped last is the one bought.
                listener.doBuy(goodsAdapter.selectedItem.productKey)
            }
        })
        content.addView(Button(context).apply {
            text = "残忍离开"
            setOnClickListener {
                dismiss()
                listener.doClose()
            }
        })
        setContentView(content)
        // Example: a screen 1080 px wide gives a dialog 864 px wide, with its height following the
        // content.
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // With both cancel paths off, Back and outside taps do nothing, so every exit goes through
        // doBuy or doClose.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }
}
