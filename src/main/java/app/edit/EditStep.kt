package app.edit

import android.graphics.Bitmap
import app.editor2.StampEditor

/** One undoable step of the stamp editor: it can be applied again and shows its bitmap. */
interface EditStep {
    fun apply(stampEditor: StampEditor)

    fun getBitmap(): Bitmap
}
