/*
 * Shows a grid of sticker previews by loading each StickerModel's checkIcon through Glide into the
 * ivPaster image of an item_paster_detail row, using the adapter's context.
 */
package quan.ming.du.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import quan.ming.du.R
import quan.ming.du.entity.StickerModel

class PasterDetailAdapter : BaseQuickAdapter<StickerModel, BaseViewHolder>(R.layout.item_paster_detail) {

    override fun convert(holder: BaseViewHolder, item: StickerModel) {
        Glide.with(context).load(item.checkIcon).into(holder.getView<ImageView>(R.id.ivPaster))
    }

}
