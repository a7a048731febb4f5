/*
 * Records a denoise edit. Applying it puts the stamp editor in mode 1 and restores the resulting
 * bitmap, the pre-edit image as backupImage, the transform and the level as progress.
 */
package app.edit

import android.graphics.Bitmap
import android.graphics.Matrix
import app.editor2.StampEditor

class DenoiseStep(
    private val bitmap: Bitmap,
    val startImage: Bitmap,
    val transform: Matrix,
    val level: Int,
) : EditStep {
    override fun apply(stampEditor: StampEditor) {
        stampEditor.mode = 1
        stampEditor.stampImage = bitmap
        stampEditor.progress = level
        stampEditor.backupImage = startImage
        stampEditor.stampTransform = transform
    }

    override fun getBitmap(): Bitmap {
        return bitmap
    }
}
