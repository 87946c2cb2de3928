/*
 * Implements the chat SDK's image loader on top of Glide; KfChatHelper installs it on the SDK's
 * start helper. loadImage either downloads the url to a file on a new thread and reports the file
 * to the listener, or loads the image for display as a GIF or a bitmap with placeholder, error and
 * corner options. loadVideoImage shows one frame of a video. Every request uses the application
 * context taken from the SDK when the loader is created.
 */
package quan.ming.du.kefu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.m7.imkfsdk.R;
import com.moor.imkf.lib.utils.MoorDensityUtil;
import com.moor.imkf.listener.IMoorImageLoader;
import com.moor.imkf.listener.IMoorImageLoaderListener;
import com.moor.imkf.utils.YKFUtils;

import java.io.File;
import java.util.concurrent.Future;

public class KfImageLoader implements IMoorImageLoader {

    /**
     * Read once at construction. When it is null, loadImage returns without loading anything or
     * calling the listener.
     */
    private final Context context = YKFUtils.getInstance().getApplication();

    @Override
    public void clear(ImageView view) {
        // Cancels any Glide request bound to the view.
        Glide.with(context).clear(view);
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadImage(boolean isGif, boolean download, String url, ImageView view,
                          int w, int h, float cornerRadius,
                          Drawable placeholder, Drawable error, IMoorImageLoaderListener listener) {
        if (context == null)
            return;
        if (download) {
            // future.get() blocks until the file is ready, so the download waits on its own thread
            // rather than on the caller's.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Future<File> future = Glide.with(context).asFile().load(url).error(R.drawable.ykfsdk_image_download_fail_icon).submit();
                    try {
                        // On success the listener receives the downloaded file. Any exception is
                        // printed, and the listener then gets no callback.
                        File file = future.get();
                        if (listener != null) {
                            listener.onResourceReady(file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            RequestOptions options = new RequestOptions().dontAnimate().fitCenter();
            // Drawables passed by the caller take precedence; otherwise the SDK's thumbnail
            // background and download-fail icon are used.
            if (placeholder != null) {
                options.placeholder(placeholder);
            } else {
                options.placeholder(R.drawable.ykfsdk_kf_pic_thumb_bg);
            }
            if (error != null) {
                options.error(error);
            } else {
                options.error(R.drawable.ykfsdk_image_download_fail_icon);
            }
            if (cornerRadius > 0) {
                // The radius is converted with dp2px before RoundedCorners is applied; a
                // cornerRadius of 0 or below skips rounding.
                options.apply(RequestOptions.bitmapTransform(new RoundedCorners(MoorDensityUtil.dp2px(cornerRadius))));
            }
            // A GIF loads straight into the view. Otherwise a bitmap is loaded, sized to w by
            // h only when both are non-zero, and delivered through BitmapTarget.
            if (isGif) {
                // RESOURCE stores the decoded result in Glide's disk cache rather than the raw
                // download.
                options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                Glide.with(context).asGif().load(url).apply(options).into(view);
            } else {
                options.dontAnimate();
                if (w != 0 && h != 0) {
                    options.override(w, h);
                }
                // Only this bitmap path reports to the listener, through BitmapTarget; the GIF
                // path gives the listener no callbacks.
                Glide.with(context).asBitmap().load(url).apply(options).into(new BitmapTarget(this, view, listener));
            }
        }
    }

    @Override
    public void loadVideoImage(String url, ImageView view,
                               int w, int h, int videoImageSeconds, float cornerRadius,
                               IMoorImageLoaderListener listener) {
        // Fixed SDK placeholder and error images are used, and frame(videoImageSeconds) selects
        // which video frame Glide decodes.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ykfsdk_kf_pic_thumb_bg).error(R.drawable.ykfsdk_image_download_fail_icon).fitCenter();
        Glide.with(context).load(url).frame(videoImageSeconds).apply(options).into(view);
    }
}
