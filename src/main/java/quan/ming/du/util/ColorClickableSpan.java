/*
 * Span that passes clicks to an optional listener and draws its text in a color resource, or blue
 * by default, with underlining switched by underline.
 */
package quan.ming.du.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * 定制ClickableSpan实现。
 */
class ColorClickableSpan extends ClickableSpan {
    View.OnClickListener listener;
    int color;
    Context context;
    boolean underline;

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void updateDrawState(TextPaint ds) {
        int colorInt;
        // -1 means no color was set. Any other value is resolved as a color resource id through
        // context, so context must be set then.
        if (color == -1) {
            // 未指定颜色时默认蓝色
            colorInt = Color.BLUE;
        } else {
            colorInt = ContextCompat.getColor(context,
                    color);
        }
        ds.setColor(colorInt);
        ds.setUnderlineText(underline);
    }
}
