// Stand-in for the Doodle library (cn.hzw.doodle, not served here): IDoodleListener, told when the view is ready and when it saved.
package cn.hzw.doodle;

import android.graphics.Bitmap;

import cn.hzw.doodle.core.IDoodle;

public interface IDoodleListener {

    /** the picture with every stroke merged; callback redraws the view */
    void onSaved(IDoodle doodle, Bitmap doodleBitmap, Runnable callback);

    /** called once, when the view has been laid out */
    void onReady(IDoodle doodle);
}
