package app.textedit.layout

import android.view.View

/**
 * After a bubble's text changed and it was laid out again: it goes back to where it was before
 * the change (x, y), and its frame is redrawn.
 */
class BubblePositionAdjuster(
    private val bubble: View,
    private val x: Float,
    private val y: Float,
    private val frame: View
) : () -> Unit {
    override fun invoke() {
        bubble.x = x
        bubble.y = y
        frame.requestLayout()
    }
}
