package quan.ming.du.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import quan.ming.du.R
import quan.ming.du.entity.StickerModel

/**
 * Starts filled with StickerModel.getStickerModel1(); icon is a drawable resource id set directly, not
 * loaded through Glide.
 */
class StickerAdapter : BaseQuickAdapter<StickerModel, BaseViewHolder>(R.layout.item_paster, StickerModel.getStickerModel1()) {

    override fun convert(holder: BaseViewHolder, item: StickerModel) {
        holder.setImageResource(R.id.ivSticker, item.icon)

    }

}
