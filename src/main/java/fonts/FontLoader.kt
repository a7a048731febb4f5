package fonts

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

object FontLoader {
    /** The font resource [fontId]; null when it can't be loaded. */
    @JvmStatic
    fun getFont(context: Context, fontId: Int): Typeface? =
        try {
            ResourcesCompat.getFont(context, fontId)
        } catch (e: Resources.NotFoundException) {
            null
        }

    /** Same as [getFont] (the editor's name for it). */
    @JvmStatic
    fun loadFont(context: Context, fontId: Int): Typeface? = getFont(context, fontId)
}
