/*
 * Binds each string as the text of tvCopywriters in an item_copywriters_type row; only the layout
 * differs from the plain copywriters list.
 */
package quan.ming.du.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import quan.ming.du.R

class CopywritersTypeAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_copywriters_type) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvCopywriters, item)
    }

}
