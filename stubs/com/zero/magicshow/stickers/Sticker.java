// Stand-in for the sticker view library (com.zero.magicshow.stickers, not served here): Sticker, the abstract
// base of a sticker: its size, a matrix that places it on the StickerView, and how it draws itself.
package com.zero.magicshow.stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public abstract class Sticker {

    private final Matrix mMatrix = new Matrix();

    public abstract int getWidth();

    public abstract int getHeight();

    /** draws the sticker through its matrix */
    public abstract void draw(Canvas canvas);

    public Matrix getMatrix() {
        return mMatrix;
    }

    /** the smallest rect, in view coordinates, holding the placed sticker */
    public void getMappedBound(RectF dst) {
        dst.set(0, 0, getWidth(), getHeight());
        mMatrix.mapRect(dst);
    }

    /** whether the view point lies on the placed sticker */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!mMatrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
