/*
 * Gives each grid cell its left, right and top offsets from its adapter position alone.
 */
package quan.ming.du.entity

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps in a grid of spanCount columns: rowSpacing px between rows, columnSpacing px between
 * columns, none at the outer edges.
 */
class GridSpaceItemDecoration(
    private val spanCount: Int,
    private val rowSpacing: Int,
    private val columnSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        // Each column gives up the same width in total, so the items stay equally wide.
        outRect.left = column * columnSpacing / spanCount
        // Example with spanCount 3 and columnSpacing 30: column 0 gets left 0 and right 20, column
        // 1 left 10 and right 10, column 2 left 20 and right 0. Each gap between neighbours is
        // then 30, and each column gives up 20.
        outRect.right = columnSpacing - (column + 1) * columnSpacing / spanCount
        // Only positions 0 to spanCount-1 get no top offset, so no gap sits above the grid. This
        // counts every item as taking one span.
        if (position >= spanCount) {
            outRect.top = rowSpacing
        }
    }
}
