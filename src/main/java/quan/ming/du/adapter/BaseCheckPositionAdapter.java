/*
 * Keeps one selected row index for a BaseQuickAdapter list. Subclasses set selectedPosition in
 * their constructor and compare it with each item's index in convert to style the chosen row.
 * Callers change the selection through setSelectedPosition, which redraws the rows involved, and
 * read it back either as a position or as the item.
 */
package quan.ming.du.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseCheckPositionAdapter<T, VH extends com.chad.library.adapter.base.viewholder.BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    public BaseCheckPositionAdapter(int layoutResId) {
        super(layoutResId);
    }

    public BaseCheckPositionAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    /**
     * 被选中的位置，外部允许更改
     */
    protected int selectedPosition;

    /**
     * 获取选中的Item
     */
    public T getSelectedItem() {
        // Returns null when the index falls outside the data list, e.g. -1 or a value equal to the
        // size.
        if (selectedPosition >= 0 && selectedPosition < getDefItemCount())
            return getItem(selectedPosition);
        else
            return null;
    }

    /**
     * 获取选中的位置
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 设置选中的位置，位置未变或越界时返回false
     */
    public boolean setSelectedPosition(int position) {
        // Example with four items and row 2 selected: 2 returns false because nothing changed, 5
        // returns false since 5 > 3, and 1 redraws rows 2 and 1 and returns true.
        if (selectedPosition == position) {
            return false;
        }
        if (position > getItemCount() - 1) {
            return false;
        }
        int oldPosition = selectedPosition;
        selectedPosition = position;
        // Both rows are refreshed so the old one loses the selected style and the new one gains
        // it.
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);
        return true;
    }
}
