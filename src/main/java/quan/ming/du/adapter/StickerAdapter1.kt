/*
 * Horizontal variant of the sticker strip: it starts filled with StickerModel.getStickerModel1()
 * and sets each icon as a drawable resource id without Glide.
 */
package quan.ming.du.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import quan.ming.du.R
import quan.ming.du.entity.StickerModel

class StickerAdapter1 : BaseQuickAdapter<StickerModel, BaseViewHolder>(R.layout.item_paster_horizontal, StickerModel.getStickerModel1()) {

    override fun convert(holder: BaseViewHolder, item: StickerModel) {
        holder.setImageResource(R.id.ivSticker, item.icon)
    }

}
