/*
 * Loads each PicModel's img through Glide into ivPaster, center-cropped, and reuses the
 * item_paster_detail layout that the sticker detail list also uses.
 */
package quan.ming.du.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import quan.ming.du.R
import quan.ming.du.entity.PicModel

class PicDetailAdapter : BaseQuickAdapter<PicModel, BaseViewHolder>(R.layout.item_paster_detail) {

    override fun convert(holder: BaseViewHolder, item: PicModel) {
        Glide.with(context).load(item.img).centerCrop().into(holder.getView<ImageView>(R.id.ivPaster))
    }

}
