// Stand-in for the Doodle library (cn.hzw.doodle, not served here): DoodleView shows a picture and the strokes drawn on it.
// Strokes live on a transparent layer the size of the picture (an eraser stroke clears that layer), items can be undone
// and redone, and save() hands the picture with the layer merged to IDoodleListener.onSaved.
package cn.hzw.doodle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleItem;

public class DoodleView extends FrameLayout implements IDoodle {

    private final Bitmap mBitmap;
    private final IDoodleListener mListener;
    /** the strokes, in picture coordinates */
    private final Bitmap mLayer;
    final Canvas mLayerCanvas;
    private final List<IDoodleItem> mItems = new ArrayList<>();
    private final List<IDoodleItem> mRedoItems = new ArrayList<>();
    private DoodleTouchDetector mTouchDetector;
    private boolean mReady;

    DoodleColor mColor = new DoodleColor(Color.RED);
    DoodlePen mPen = DoodlePen.BRUSH;
    /** stroke width in view pixels */
    float mSize = 5;
    /** in edit mode touches do not draw */
    boolean mEditMode;
    /** the picture is fitted into the view: view = picture * mScale + (mTransX, mTransY) */
    float mScale = 1;
    private float mTransX;
    private float mTransY;

    public DoodleView(Context context, Bitmap bitmap, IDoodleListener listener) {
        super(context);
        mBitmap = bitmap;
        mListener = listener;
        mLayer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mLayerCanvas = new Canvas(mLayer);
        setWillNotDraw(false);
    }

    public void setColor(DoodleColor color) {
        mColor = color;
    }

    public void setPen(DoodlePen pen) {
        mPen = pen;
    }

    /** HAND_WRITE is the only shape: every stroke follows the finger */
    public void setShape(DoodleShape shape) {
    }

    public void setSize(int size) {
        mSize = size;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    public void setDefaultTouchDetector(DoodleTouchDetector touchDetector) {
        mTouchDetector = touchDetector;
    }

    public int getItemCount() {
        return mItems.size();
    }

    public int getRedoItemCount() {
        return mRedoItems.size();
    }

    /** the item becomes the newest stroke, and what was undone can no longer be redone */
    public void addItem(IDoodleItem item) {
        mItems.add(item);
        mRedoItems.clear();
        refreshLayer();
    }

    /** takes back the newest item */
    public void undo() {
        if (mItems.isEmpty()) {
            return;
        }
        mRedoItems.add(mItems.remove(mItems.size() - 1));
        refreshLayer();
    }

    /** puts back up to step items, the last undone first */
    public void redo(int step) {
        for (int i = 0; i < step && !mRedoItems.isEmpty(); i++) {
            mItems.add(mRedoItems.remove(mRedoItems.size() - 1));
        }
        refreshLayer();
    }

    /** the picture with every stroke merged, handed to onSaved */
    public void save() {
        Bitmap merged = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(mBitmap, 0, 0, null);
        canvas.drawBitmap(mLayer, 0, 0, null);
        mListener.onSaved(this, merged, this::invalidate);
    }

    /** draws every item again on a cleared layer */
    private void refreshLayer() {
        mLayer.eraseColor(Color.TRANSPARENT);
        for (IDoodleItem item : mItems) {
            item.draw(mLayerCanvas);
        }
        invalidate();
    }

    float toPictureX(float viewX) {
        return (viewX - mTransX) / mScale;
    }

    float toPictureY(float viewY) {
        return (viewY - mTransY) / mScale;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        // The picture is only ever fitted and centred here. The library's view can also be zoomed,
        // moved and rotated, which this stub never does, so mScale and the offsets change only
        // with the view's size.
        mScale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
        mTransX = (w - mBitmap.getWidth() * mScale) / 2;
        mTransY = (h - mBitmap.getHeight() * mScale) / 2;
        if (!mReady) {
            mReady = true;
            mListener.onReady(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(mTransX, mTransY);
        canvas.scale(mScale, mScale);
        canvas.drawBitmap(mBitmap, 0, 0, null);
        canvas.drawBitmap(mLayer, 0, 0, null);
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchDetector != null) {
            return mTouchDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
