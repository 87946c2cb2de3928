/*
 * Sets a bitmap loaded by BitmapTarget on that target's ImageView when it runs, after being queued
 * through view.post.
 */
package quan.ming.du.kefu;

import android.graphics.Bitmap;

class PostBitmapRunnable implements Runnable {
    final BitmapTarget target;
    final Bitmap bitmap;

    PostBitmapRunnable(BitmapTarget target, Bitmap bitmap) {
        this.target = target;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        target.view.setImageBitmap(bitmap);
    }
}
