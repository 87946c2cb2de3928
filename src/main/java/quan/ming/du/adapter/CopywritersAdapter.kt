/*
 * Binds each string in the list as the text of the tvCopywriters view in one item_copywriters row.
 */
package quan.ming.du.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import quan.ming.du.R

class CopywritersAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_copywriters) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvCopywriters, item)
    }

}
