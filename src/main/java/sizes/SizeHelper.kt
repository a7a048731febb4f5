package sizes

import android.util.Size

/**
 * Camera output size helpers.
 */
object SizeHelper {
    /** Below this area (VGA) an output size must match an aspect ratio exactly. */
    @JvmField
    val MINIMUM_SIZE = Size(640, 480)

    @JvmStatic
    fun area(size: Size): Int = size.width * size.height
}
