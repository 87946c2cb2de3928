/*
 * Shows the menu for a logged-in user, where each item is a drawable resource id drawn as the
 * row's icon. Only the chat icon's row can carry an unread badge. setBadgeCount stores the count
 * and redraws that one row, and convert turns the stored count into the badge text.
 */
package quan.ming.du.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import quan.ming.du.R;

/**
 * 我的页面，登录之后显示的菜单栏
 */
public class LoginMineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    private int badgeCount = 0;

    public LoginMineAdapter(List<Integer> list) {
        super(R.layout.item_mine_menu, list);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder holder, Integer iconRes) {
        holder.setImageResource(R.id.img_head, iconRes);
        TextView tvBadge = holder.getView(R.id.tv_badge);
        // Example: a count of 5 shows "5", 150 shows "99+", and 0 or a negative count hides the
        // badge.
        if (iconRes == R.drawable.icon_mine_chat) {
            if (badgeCount > 0) {
                tvBadge.setVisibility(View.VISIBLE);
                String text = (badgeCount > 99 ? "99+" : badgeCount + "");
                tvBadge.setText(text);
            } else {
                tvBadge.setVisibility(View.GONE);
            }
        } else {
            // Other rows hide the badge explicitly, because a recycled holder may still show it
            // from a chat row.
            tvBadge.setVisibility(View.GONE);
        }
    }

    /**
     * 设置未读消息数
     */
    public void setBadgeCount(int count) {
        // An unchanged count skips the redraw. The chat row is found by looking up its resource id
        // in the data list.
        if (badgeCount == count)
            return;
        this.badgeCount = count;
        int idx = getItemPosition(R.drawable.icon_mine_chat);
        notifyItemChanged(idx);
    }
}
