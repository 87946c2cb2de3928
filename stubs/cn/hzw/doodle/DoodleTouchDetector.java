// Stand-in for the Doodle library (cn.hzw.doodle, not served here): DoodleTouchDetector.
// It reads the view's touch events and reports press, move (once past the touch slop) and lift to its
// DoodleOnTouchGestureListener.
package cn.hzw.doodle;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class DoodleTouchDetector {

    private final DoodleOnTouchGestureListener mListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mMoved;

    public DoodleTouchDetector(Context context, DoodleOnTouchGestureListener listener) {
        mListener = listener;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Only a single pointer is tracked here. The library's detector also reports pinch scaling and
     * scrolling to its listener.
     */
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mMoved = false;
                mListener.onDown(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mMoved && Math.hypot(x - mDownX, y - mDownY) < mTouchSlop) {
                    return true;
                }
                mMoved = true;
                mListener.onMove(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListener.onUp(x, y);
                return true;
            default:
                return false;
        }
    }
}
