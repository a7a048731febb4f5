package app.util

import kotlin.math.roundToInt

/** Number helpers. */
object MathUtils {
    /** [value] rounded to the nearest whole number (halves round up). */
    @JvmStatic
    fun roundToInt(value: Float): Int = value.roundToInt()
}
