// Stand-in for the Doodle library (cn.hzw.doodle, not served here): DoodleColor, the plain colour a stroke is drawn with.
package cn.hzw.doodle;

public class DoodleColor {

    /**
     * Holds only a plain int colour. The Doodle library's DoodleColor can also wrap a bitmap.
     */
    private final int mColor;

    public DoodleColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }
}
