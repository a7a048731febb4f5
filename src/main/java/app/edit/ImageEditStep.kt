/*
 * Records a text edit. Applying it puts the stamp editor in mode 3 and restores the bitmap,
 * transform and color value given at construction.
 */
package app.edit

import android.graphics.Bitmap
import android.graphics.Matrix
import app.editor2.StampEditor

class ImageEditStep(private val bitmap: Bitmap, val matrix: Matrix, val text: String?) :
    EditStep {
    override fun apply(stampEditor: StampEditor) {
        stampEditor.mode = 3
        stampEditor.color = text
        stampEditor.stampImage = bitmap
        stampEditor.stampTransform = matrix
    }

    override fun getBitmap(): Bitmap {
        return bitmap
    }
}
