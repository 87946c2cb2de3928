/*
 * Shows the sticker type names from StickerModel.getStickerTypeModel() as toggle chips, and
 * highlights the chip at the inherited selectedPosition while styling the rest as unselected.
 */
package quan.ming.du.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import quan.ming.du.R
import quan.ming.du.entity.StickerModel

class StickerTypeAdapter : BaseCheckPositionAdapter<String, BaseViewHolder>(R.layout.item_paster_type, StickerModel.getStickerTypeModel()) {

    init {
        // The first type starts highlighted before any tap.
        this.selectedPosition = 0
    }


    override fun convert(holder: BaseViewHolder, item: String) {
        val textView = holder.getView<TextView>(R.id.itemTV)
        textView.text = item

        // The position comes from the item itself, so a matching row gets white text on
        // bg_toggle_select and every other row is reset to grey on bg_toggle.
        if (this.getItemPosition(item) == this.selectedPosition) {
            textView.setTextColor(Color.WHITE)
            textView.setBackgroundResource(R.drawable.bg_toggle_select)
        } else {
            textView.setBackgroundResource(R.drawable.bg_toggle)
            textView.setTextColor(Color.parseColor("#666666"))
        }

    }

}
