// Stand-in for the sticker view library (com.zero.magicshow.stickers, not served here): StickerView, a layer of
// stickers over a picture. A tap on a sticker selects it (and reports it), a drag moves the selected one, and the round
// "x" at the selected sticker's top-left corner deletes it (reported to the OnDeleteStickerListener).
// createBitmap() draws the stickers alone, on a transparent view-sized bitmap.
package com.zero.magicshow.stickers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class StickerView extends FrameLayout {

    /** told when the user deletes a sticker */
    public interface OnDeleteStickerListener {
        void onDeleteSticker(Sticker sticker);
    }

    private final List<Sticker> mStickers = new ArrayList<>();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mIconRadius;
    private final RectF mBound = new RectF();
    private Sticker mCurrentSticker;
    private boolean mLocked;
    private Function1<Sticker, Unit> mOnCheckStickerListener;
    private OnDeleteStickerListener mOnDeleteStickerListener;
    private boolean mDeleting;
    private float mLastX;
    private float mLastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mIconRadius = 12 * density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(density);
        mBorderPaint.setColor(Color.WHITE);
        mIconPaint.setStrokeWidth(2 * density);
        mIconPaint.setStrokeCap(Paint.Cap.ROUND);
        setWillNotDraw(false);
    }

    /** adds the sticker and selects it; a sticker never placed (or reset) is centred at half the view's size */
    public void addSticker(Sticker sticker) {
        if (sticker.getMatrix().isIdentity() && getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min(getWidth(), getHeight()) / 2f / Math.max(sticker.getWidth(), sticker.getHeight());
            sticker.getMatrix().postScale(scale, scale);
            sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2,
                    (getHeight() - sticker.getHeight() * scale) / 2);
        }
        mStickers.add(sticker);
        mCurrentSticker = sticker;
        invalidate();
    }

    /** removes the sticker without telling the delete listener */
    public void remove(Sticker sticker) {
        mStickers.remove(sticker);
        if (mCurrentSticker == sticker) {
            mCurrentSticker = null;
        }
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return mCurrentSticker;
    }

    public boolean isLocked() {
        return mLocked;
    }

    /** a locked view ignores touches and hides the selection */
    public void setLocked(boolean locked) {
        mLocked = locked;
        invalidate();
    }

    public boolean isNoneSticker() {
        return mStickers.isEmpty();
    }

    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker sticker : mStickers) {
            sticker.draw(canvas);
        }
        return bitmap;
    }

    public void setOnCheckStickerListener(Function1<Sticker, Unit> listener) {
        mOnCheckStickerListener = listener;
    }

    public void setOnDeleteStickerListener(OnDeleteStickerListener listener) {
        mOnDeleteStickerListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : mStickers) {
            sticker.draw(canvas);
        }
        if (mCurrentSticker != null && !mLocked) {
            mCurrentSticker.getMappedBound(mBound);
            canvas.drawRect(mBound, mBorderPaint);
            mIconPaint.setColor(Color.RED);
            canvas.drawCircle(mBound.left, mBound.top, mIconRadius, mIconPaint);
            mIconPaint.setColor(Color.WHITE);
            float d = mIconRadius / 2;
            canvas.drawLine(mBound.left - d, mBound.top - d, mBound.left + d, mBound.top + d, mIconPaint);
            canvas.drawLine(mBound.left - d, mBound.top + d, mBound.left + d, mBound.top - d, mIconPaint);
        }
    }

    /** whether the point is on the delete icon of the selected sticker */
    private boolean onDeleteIcon(float x, float y) {
        if (mCurrentSticker == null) {
            return false;
        }
        mCurrentSticker.getMappedBound(mBound);
        return Math.hypot(x - mBound.left, y - mBound.top) <= mIconRadius * 1.5f;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLocked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                mDeleting = onDeleteIcon(x, y);
                if (mDeleting) {
                    return true;
                }
                mCurrentSticker = null;
                for (int i = mStickers.size() - 1; i >= 0; i--) {
                    if (mStickers.get(i).contains(x, y)) {
                        mCurrentSticker = mStickers.get(i);
                        break;
                    }
                }
                if (mCurrentSticker != null && mOnCheckStickerListener != null) {
                    mOnCheckStickerListener.invoke(mCurrentSticker);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDeleting && mCurrentSticker != null) {
                    mCurrentSticker.getMatrix().postTranslate(x - mLastX, y - mLastY);
                    invalidate();
                }
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (mDeleting && onDeleteIcon(x, y)) {
                    Sticker sticker = mCurrentSticker;
                    remove(sticker);
                    if (mOnDeleteStickerListener != null) {
                        mOnDeleteStickerListener.onDeleteSticker(sticker);
                    }
                }
                mDeleting = false;
                return true;
            default:
                return true;
        }
    }
}
