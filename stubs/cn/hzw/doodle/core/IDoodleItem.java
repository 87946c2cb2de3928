// Stand-in for the Doodle library (cn.hzw.doodle, not served here): cn.hzw.doodle.l.c is the obfuscated IDoodleItem,
// one item (a stroke) drawn on the doodle's stroke layer, in picture coordinates.
package cn.hzw.doodle.l;

import android.graphics.Canvas;

public interface c {

    void draw(Canvas canvas);
}
