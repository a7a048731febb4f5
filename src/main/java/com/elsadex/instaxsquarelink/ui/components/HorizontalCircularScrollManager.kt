package com.elsadex.instaxsquarelink.ui.components

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal list of the editor's bottom menus whose items sit on an arc: an item shrinks and
 * sinks the further it is from the list's centre. centeringPadding is the arc's radius, itemWidth
 * the width of one item.
 */
class HorizontalCircularScrollManager(
    context: Context,
    val centeringPadding: Int,
    val itemWidth: Int
) : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        placeOnArc()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        placeOnArc()
        return scrolled
    }

    private fun placeOnArc() {
        val radius = centeringPadding.coerceAtLeast(1).toFloat()
        val centre = width / 2f
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val offset = ((child.left + child.right) / 2f - centre).coerceIn(-radius, radius)
            // Height of the arc under the item, from the circle's equation.
            val drop = radius - Math.sqrt((radius * radius - offset * offset).toDouble()).toFloat()
            child.translationY = drop
            val scale = 1f - (Math.abs(offset) / radius) * 0.3f
            child.scaleX = scale
            child.scaleY = scale
        }
    }
}
