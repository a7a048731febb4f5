package glyph

import android.graphics.Paint

/** Whether the system fonts can draw a text. */
object FontGlyphs {
    @JvmStatic
    fun hasGlyph(paint: Paint, text: String): Boolean = paint.hasGlyph(text)
}
