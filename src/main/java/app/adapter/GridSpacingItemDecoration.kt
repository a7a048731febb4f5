package app.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps between the cells of a grid: [horizontalSpacing] pixels between columns and
 * [verticalSpacing] between rows, shared so that every column keeps the same width. With
 * [includeEdge] the outer edges get the same gaps. A [spanCount] of 0 takes the grid's own.
 */
class GridSpacingItemDecoration(
    val horizontalSpacing: Int,
    val spanCount: Int,
    val verticalSpacing: Int,
    val includeEdge: Boolean,
) : RecyclerView.ItemDecoration() {

    /** Spacing between columns and between rows, the column count taken from the grid. */
    constructor(horizontalSpacing: Int, verticalSpacing: Int) : this(horizontalSpacing, 0, verticalSpacing, false)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spans = if (spanCount > 0) spanCount else (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spans
        if (includeEdge) {
            outRect.left = horizontalSpacing - column * horizontalSpacing / spans
            outRect.right = (column + 1) * horizontalSpacing / spans
            if (position < spans) outRect.top = verticalSpacing
            outRect.bottom = verticalSpacing
        } else {
            outRect.left = column * horizontalSpacing / spans
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spans
            if (position >= spans) outRect.top = verticalSpacing
        }
    }
}
