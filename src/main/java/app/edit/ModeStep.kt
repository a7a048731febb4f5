/*
 * Restores a bitmap and transform into the stamp editor. mode 0 selects editor mode 2, the mode
 * the overlay tab sets; any other value selects editor mode 4, the draw tab's mode. Only the order
 * of the two assignments differs between the branches.
 */
package app.edit

import android.graphics.Bitmap
import android.graphics.Matrix
import app.editor2.StampEditor

class ModeStep(private val bitmap: Bitmap, val matrix: Matrix, val mode: Int) : EditStep {
    override fun apply(stampEditor: StampEditor) {
        if (mode == 0) {
            stampEditor.mode = 2
            stampEditor.stampImage = bitmap
            stampEditor.stampTransform = matrix
        } else {
            stampEditor.mode = 4
            stampEditor.stampTransform = matrix
            stampEditor.stampImage = bitmap
        }
    }

    override fun getBitmap(): Bitmap {
        return bitmap

    }
}
