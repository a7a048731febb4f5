/*
 * Holds one image's URI and edit settings: adjustments default to 50, scaling to 0, and the matrix
 * to nine zeros. Data-class equality compares the `FloatArray` by reference.
 */
package app.collage

import android.net.Uri
import app.jalnetec.state.FilterMode

data class ImageDetails(
    val uri: Uri,
    var filterType: FilterMode = FilterMode.NONE,
    var brightness: Int = 50,
    var contrast: Int = 50,
    var saturation: Int = 50,
    var rotation: Int = 50,
    var scaling: Int = 0,
    var imageMatrixFloatArray: FloatArray = FloatArray(9),
)
