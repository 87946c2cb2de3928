// Stand-in for the Doodle library (cn.hzw.doodle, not served here): IDoodleItem, one item (a stroke) drawn on the doodle's stroke layer, in picture coordinates.
package cn.hzw.doodle.core;

import android.graphics.Canvas;

public interface IDoodleItem {

    void draw(Canvas canvas);
}
