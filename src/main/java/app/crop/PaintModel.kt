/*
 * Bundles a Path with the Paint used to draw it.
 */
package app.crop

import android.graphics.Paint
import android.graphics.Path

data class PaintModel (
        val path : Path,
        val paint : Paint
)
