/*
 * Rounds a float to the nearest Int, with ties rounding up.
 */
package mathutil

import kotlin.math.roundToInt

object MathHelper {
    @JvmStatic
    fun roundToInt(value: Float): Int = value.roundToInt()
}
