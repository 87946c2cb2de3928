/*
 * Any tag that is not a Long reads as 0, and setting the time overwrites whatever tag the view
 * had.
 */
package quan.ming.du.util.ext

import android.view.View

/**
 * When the view was last clicked (ms), kept in the view's tag; 0 before the first click.
 */
var View.lastClickTime: Long
    get() = tag as? Long ?: 0L
    set(value) {
        tag = value
    }
