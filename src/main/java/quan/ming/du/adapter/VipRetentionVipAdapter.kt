/*
 * Renders membership offers in the retention alert as a single-choice list: the row at
 * selectedPosition gets the checked icon and gold type text, and every row shows its name, price
 * and an optional animated tip.
 */
package quan.ming.du.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import quan.ming.du.R
import quan.ming.du.loginAndVip.model.VipGoodsModel

/**
 * 挽留alert的会员购买列表适配器
 */
class VipRetentionVipAdapter : BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder>(R.layout.item_alert_vip) {

    init {
        // The first offer is preselected, so a purchase always has a choice even before any tap.
        this.selectedPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: VipGoodsModel) {
        holder.apply {

            // Inside holder.apply the receiver is the holder, so the adapter qualifier is needed
            // to reach getItemPosition and selectedPosition.
            if (this@VipRetentionVipAdapter.getItemPosition(item) == this@VipRetentionVipAdapter.selectedPosition) {
                this.setImageResource(R.id.ivSelect, R.mipmap.ic_checked)
                this.setTextColor(R.id.tvType, Color.parseColor("#FFB77C2F"))
            } else {
                this.setImageResource(R.id.ivSelect, R.mipmap.ic_unchecked)
                this.setTextColor(R.id.tvType, Color.parseColor("#505050"))
            }

            this.setText(R.id.tvType, item.accName)
            this.setText(R.id.tvPrice, item.zPrice)

            val tv = this.getView<TextView>(R.id.tvTips)
            // The tip shows only when zPaperWork is non-empty, and anim_small is loaded and
            // started on every bind.
            if (!TextUtils.isEmpty(item.zPaperWork)) {
                tv.visibility = View.VISIBLE
                tv.text = item.zPaperWork
                val mAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.anim_small)
                tv.animation = mAnimation
                mAnimation.start()
            } else {
                // Hiding it resets a recycled row that showed a tip for another item.
                tv.visibility = View.GONE
            }
        }

    }
}
