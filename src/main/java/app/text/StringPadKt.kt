package app.text

/**
 * Text matching helpers.
 */
object StringPadKt {
    /** Whether [text] contains [part]. */
    @JvmStatic
    fun matchesText(text: CharSequence, part: CharSequence, ignoreCase: Boolean): Boolean = text.contains(part, ignoreCase)

    /** [text] cut at each of [delimiters]. */
    @JvmStatic
    fun split(text: CharSequence, delimiters: Array<String>): List<String> = text.split(*delimiters)
}
