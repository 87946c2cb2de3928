/*
 * Draws a row of PicTypeModel type tabs, with the first tab selected at start. The tab whose list
 * index equals the selected position gets white text on the selected background, and every other
 * tab gets grey text on the normal background.
 */
package quan.ming.du.adapter;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import quan.ming.du.R;
import quan.ming.du.entity.PicTypeModel;

public class TypeAdapter extends BaseCheckPositionAdapter<PicTypeModel, com.chad.library.adapter.base.viewholder.BaseViewHolder> {
    public TypeAdapter(@Nullable List<PicTypeModel> picTypeModels) {
        super(R.layout.item_type_frg_main2, picTypeModels);
        selectedPosition = 0;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, PicTypeModel item) {
        // getItemPosition looks the item up in the data list, so equal items share the index of
        // the first match.
        if (selectedPosition == getItemPosition(item)) {
            helper.setTextColor(R.id.tv_title, Color.WHITE);
            helper.setBackgroundResource(R.id.tv_title, R.drawable.shape_tab_switch_bg_selected);
        } else {
            helper.setTextColor(R.id.tv_title, Color.parseColor("#737373"));
            helper.setBackgroundResource(R.id.tv_title, R.drawable.shape_tab_switch_bg_normal);
        }
        helper.setText(R.id.tv_title, item.getTypeName());
    }
}
