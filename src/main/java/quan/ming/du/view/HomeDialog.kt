/*
 * Shows a full-width dialog whose buy button carries the given image, reporting a buy or close tap
 * to an optional listener before dismissing. While it is created it also listens on the default
 * EventBus, so posting a DialogDismissEvent closes it; showVipDialog builds and shows one in a
 * single call.
 */
package quan.ming.du.view

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.WindowManager

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import quan.ming.du.R
import quan.ming.du.util.DialogDismissEvent

class HomeDialog(context: Context, private val drawable: Drawable, private var mListener: VipTipListener?) : Dialog(context, R.style.Black_NoTitle_Dialog) {

    /**
     * Only doBuy must be implemented; doClose defaults to doing nothing.
     */
    interface VipTipListener {
        fun doBuy()
        fun doClose() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_home)
        setWidth()
        // With both off, only the two buttons or a DialogDismissEvent close it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initEvent()
        // The guard avoids registering this instance twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    // Dismissing stops the dialog, which also leaves the event bus.
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    private fun initEvent() {
        // The VIP card image is shown on the buy button.
        findViewById<QMUIAlphaImageButton>(R.id.ivBuy).setImageDrawable(drawable)
        findViewById<QMUIAlphaImageButton>(R.id.ivBuy).setOnClickListener {
            // A null listener still lets the tap dismiss the dialog.
            mListener?.doBuy()
            dismiss()
        }
        findViewById<QMUIAlphaImageButton>(R.id.ivClose).setOnClickListener {
            mListener?.doClose()
            dismiss()
        }
    }


    private fun setWidth() {
        val display = window?.windowManager?.defaultDisplay//为获取屏幕宽、高
        val params = window?.attributes//获取对话框当前的参数值
        val point = Point()
        display?.getSize(point)//获取屏幕大小
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = params
    }

    /**
     * Runs on the main thread, as dismiss needs it, and reaches every HomeDialog registered at
     * that moment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doDialogDismissEvent(event: DialogDismissEvent) {
        dismiss()
    }

    companion object {
        fun showVipDialog(context: Context, drawable: Drawable, listener: VipTipListener?) {
            HomeDialog(context, drawable, listener).show()
        }

    }
}
