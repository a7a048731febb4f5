package com.elsadex.instaxsquarelink.ui.print_history

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver

/**
 * Sizes of the printed-date line on a card, in card pixels of the unscaled card.
 */
object BubbleConstants {
    const val CARD2023_UNSCALED_SIZE = 800f
    const val CARD2024_UNSCALED_SIZE = 800f
    const val PRINTED_DATE_PADDING_PORTRAIT = 24f
    const val PRINTED_DATE_FONT_SIZE_PORTRAIT = 28f
    const val PRINTED_DATE_TEXT_EXTRA_LINE_SPACING = 1f
}

object ScreenDimensionUtils {
    /** Size designed for a 1080 px wide screen, converted to this screen's width. */
    @JvmStatic
    fun expectedSizeToScreenWidth(size: Float, context: Context): Int =
        (size * context.resources.displayMetrics.widthPixels / REFERENCE_WIDTH).toInt()

    private const val REFERENCE_WIDTH = 1080f
}

/** Runs [action] once, after the next layout pass of this view. */
fun View.onGlobalLayout(action: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            action()
        }
    })
}
