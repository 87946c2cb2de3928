// Stand-in for the Doodle library (cn.hzw.doodle, not served here): DoodleOnTouchGestureListener.
// It turns the touches that DoodleTouchDetector reports into free-hand stroke items on the DoodleView (drawn on the stroke layer while
// the finger moves, added as an item when it lifts). In edit mode it draws nothing.
package cn.hzw.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import cn.hzw.doodle.core.IDoodleItem;

public class DoodleOnTouchGestureListener {

    /** the app passes none: it never selects items */
    public interface ISelectionListener {
    }

    private final DoodleView mDoodle;
    private Stroke mStroke;
    private float mLastX;
    private float mLastY;

    /**
     * selectionListener is ignored, and only one-finger drawing is handled. The library's listener
     * also selects items and zooms or moves the picture.
     */
    public DoodleOnTouchGestureListener(DoodleView doodle, ISelectionListener selectionListener) {
        mDoodle = doodle;
    }

    void onDown(float x, float y) {
        // In edit mode the press is simply dropped here. The library uses edit mode to select,
        // move and zoom instead.
        if (mDoodle.mEditMode) {
            return;
        }
        mLastX = mDoodle.toPictureX(x);
        mLastY = mDoodle.toPictureY(y);
        mStroke = new Stroke(mDoodle.mPen, mDoodle.mColor.getColor(), mDoodle.mSize / mDoodle.mScale);
        mStroke.mPath.moveTo(mLastX, mLastY);
        lineTo(mLastX, mLastY);
    }

    void onMove(float x, float y) {
        if (mStroke != null) {
            lineTo(mDoodle.toPictureX(x), mDoodle.toPictureY(y));
        }
    }

    void onUp(float x, float y) {
        if (mStroke != null) {
            lineTo(mDoodle.toPictureX(x), mDoodle.toPictureY(y));
            Stroke stroke = mStroke;
            mStroke = null;
            mDoodle.addItem(stroke);
        }
    }

    /** adds a segment to the stroke and shows it on the layer at once */
    private void lineTo(float x, float y) {
        Path segment = new Path();
        segment.moveTo(mLastX, mLastY);
        segment.lineTo(x, y);
        mDoodle.mLayerCanvas.drawPath(segment, mStroke.mPaint);
        mStroke.mPath.lineTo(x, y);
        mLastX = x;
        mLastY = y;
        mDoodle.invalidate();
    }

    /** one free-hand stroke: a path in picture coordinates and the paint of its pen */
    static class Stroke implements IDoodleItem {

        final Path mPath = new Path();
        final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Stroke(DoodlePen pen, int color, float width) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeWidth(width);
            mPaint.setColor(color);
            if (pen == DoodlePen.ERASER) {
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawPath(mPath, mPaint);
        }
    }
}
