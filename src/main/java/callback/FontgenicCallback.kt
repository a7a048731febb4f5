package callback

import android.content.Context
import android.graphics.Bitmap
import app.dialog2.IntPair
import java.io.Serializable

/**
 * What the icon creator (WideFontgenicActivity) hands its result to; passed to it as the
 * "callback" extra. Without one the creator saves nothing and opens no editor.
 */
interface FontgenicCallback : Serializable {
    /** Opens the image editor on [bitmap]; [userFlowModel] tells how the stamp was made. */
    fun openEditorWithBitmap(bitmap: Bitmap, context: Context, userFlowModel: IntPair)
}
