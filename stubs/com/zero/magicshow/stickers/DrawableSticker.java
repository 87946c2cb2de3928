// Stand-in for the sticker view library (com.zero.magicshow.stickers, not served here): DrawableSticker, a sticker
// showing a drawable. resetMatrix() resets its placement, so StickerView.addSticker() places it afresh.
package com.zero.magicshow.stickers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {

    private final Drawable mDrawable;

    public DrawableSticker(Drawable drawable) {
        mDrawable = drawable;
    }

    @Override
    public int getWidth() {
        return Math.max(mDrawable.getIntrinsicWidth(), 1);
    }

    @Override
    public int getHeight() {
        return Math.max(mDrawable.getIntrinsicHeight(), 1);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        mDrawable.setBounds(0, 0, getWidth(), getHeight());
        mDrawable.draw(canvas);
        canvas.restore();
    }

    /** resets position and size: the next StickerView.addSticker() centres the sticker again at its starting size */
    public void resetMatrix() {
        getMatrix().reset();
    }
}
