/*
 * Receives a bitmap from a Glide request started by KfImageLoader and hands it to both the target
 * ImageView and the chat SDK's listener. The bitmap is set on the view through a
 * PostBitmapRunnable queued with view.post, while the listener hears about start, completion and
 * failure directly. Either the view or the listener may be null, and is then skipped.
 */
package quan.ming.du.kefu;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.moor.imkf.listener.IMoorImageLoaderListener;

class BitmapTarget extends CustomTarget<Bitmap> {
    final ImageView view;
    final IMoorImageLoaderListener listener;

    BitmapTarget(KfImageLoader loader, ImageView view, IMoorImageLoaderListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        if (view != null) {
            // Posting defers the set to the view's message queue, on its UI thread.
            view.post(new PostBitmapRunnable(this, bitmap));
        }
        if (listener != null) {
            listener.onLoadComplete(bitmap);
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {

    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        if (listener != null) {
            listener.onLoadFailed(errorDrawable);
        }
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        if (listener != null) {
            listener.onLoadStarted(placeholder);
        }
    }
}
