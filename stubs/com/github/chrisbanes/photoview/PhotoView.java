// Stand-in for PhotoView (com.github.chrisbanes.photoview, not served here): the image view that PsActivity
// shows the picture in, as a plain AppCompatImageView.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * No pinch zoom, double-tap zoom or panning here, unlike PhotoView.
 */
public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
