// Stand-in for the Doodle library (cn.hzw.doodle, not served here): DoodlePen, the tool a stroke is drawn with.
package cn.hzw.doodle;

/**
 * Only two pens here. The Doodle library also has others, such as TEXT and MOSAIC.
 */
public enum DoodlePen {
    /** paints in the current colour */
    BRUSH,
    /** clears what earlier strokes painted, so the picture shows again */
    ERASER
}
