package app.ar

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/** A text style of the AR editor, resolved from its resource ([resId]). */
class FrameModel(val resId: Int) {
    /** The typeface of the resource; null when it is not a font. */
    fun loadTypeface(context: Context): Typeface? =
        try {
            ResourcesCompat.getFont(context, resId)
        } catch (e: Resources.NotFoundException) {
            null
        }
}
