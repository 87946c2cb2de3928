// Stand-in for the sticker view library (com.zero.magicshow.stickers, not served here): TextSticker, a sticker
// showing a text in a colour and typeface. resizeText() lays the text out again and fits the sticker to it.
package com.zero.magicshow.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextSticker extends Sticker {

    private final String mText;
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int mPadding;
    private StaticLayout mLayout;
    private int mWidth;
    private int mHeight;

    public TextSticker(Context context, String text) {
        mText = text;
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28,
                context.getResources().getDisplayMetrics()));
        mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
        resizeText();
    }

    public String getText() {
        return mText;
    }

    public int getTextColor() {
        return mPaint.getColor();
    }

    public Typeface getTypeface() {
        return mPaint.getTypeface();
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
    }

    public void resizeText() {
        int textWidth = 1;
        for (String line : mText.split("\n")) {
            textWidth = Math.max(textWidth, (int) Math.ceil(mPaint.measureText(line)));
        }
        mLayout = new StaticLayout(mText, mPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        mWidth = textWidth + 2 * mPadding;
        mHeight = mLayout.getHeight() + 2 * mPadding;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        canvas.translate(mPadding, mPadding);
        mLayout.draw(canvas);
        canvas.restore();
    }
}
