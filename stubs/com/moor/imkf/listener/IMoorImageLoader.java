// Stand-in for the 7moor customer-service SDK (com.moor.imkf, not served here): the image loader the chat
// screens use, implemented by the app's KfImageLoader.
package com.moor.imkf.listener;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface IMoorImageLoader {

    void clear(ImageView view);

    void loadImage(boolean isGif, boolean isDownload, String url, ImageView view, int width, int height,
                   float cornerRadius, Drawable placeholder, Drawable error, IMoorImageLoaderListener listener);

    void loadVideoImage(String url, ImageView view, int width, int height, int frameSeconds, float cornerRadius,
                        IMoorImageLoaderListener listener);
}
