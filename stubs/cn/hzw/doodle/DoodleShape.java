// Stand-in for the Doodle library (cn.hzw.doodle, not served here): DoodleShape, the shape a stroke takes.
package cn.hzw.doodle;

/**
 * Only one shape here. The library also draws lines, arrows, circles and rectangles.
 */
public enum DoodleShape {
    /** a free-hand line that follows the finger */
    HAND_WRITE
}
