package text

/**
 * String helpers of the image and firmware code.
 */
object Strings {
    @JvmStatic
    fun endsWith(text: String, suffix: String, ignoreCase: Boolean): Boolean = text.endsWith(suffix, ignoreCase)

    @JvmStatic
    fun concat(first: String?, second: String?): String = first + second
}
