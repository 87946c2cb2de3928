/*
 * Binds VIP purchase plans into price cards, with the first plan selected at start through the
 * inherited selection index. Each card shows an optional recommendation tag, the plan name, the
 * price and, when present, a struck-through original price. The selection flag is pushed to the
 * card's background and to three of its text views.
 */
package quan.ming.du.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import quan.ming.du.R;
import quan.ming.du.loginAndVip.model.VipGoodsModel;

public class VipConfigAdapter extends BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder> {

    public VipConfigAdapter() {
        super(R.layout.item_vip_price);

        selectedPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder holder, VipGoodsModel vipGoodsModel) {
        // The tag view is hidden when the plan has no recommendation text.
        boolean haveText = !TextUtils.isEmpty(vipGoodsModel.getPaperWork());
        holder.setVisible(R.id.tv_rec, haveText);
        holder.setText(R.id.tv_rec, vipGoodsModel.getPaperWork());
        holder.setText(R.id.tv_name, vipGoodsModel.getAccName());
        holder.setText(R.id.tv_price, vipGoodsModel.getProductPrice());
        if (!TextUtils.isEmpty(vipGoodsModel.getProductOriginalPrice())) {
            holder.setText(R.id.tv_ori_price, "¥" + vipGoodsModel.getProductOriginalPrice() );
            TextView textView = holder.getView(R.id.tv_ori_price);
            // setPaintFlags replaces the view's paint flags with strike-through alone.
            textView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // With no original price the text is cleared, so a recycled card shows none.
            holder.setText(R.id.tv_ori_price, "");
        }
        // The card counts as selected when its item's index in the data list equals
        // selectedPosition.
        boolean selected = selectedPosition == getItemPosition(vipGoodsModel);
        holder.getView(R.id.iv_bg).setSelected(selected);
        holder.getView(R.id.tv_name).setSelected(selected);
        holder.getView(R.id.tv_desc).setSelected(selected);
        holder.getView(R.id.tv_price).setSelected(selected);
    }
}
