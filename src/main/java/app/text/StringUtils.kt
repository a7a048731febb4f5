/*
 * Thin static wrappers over Kotlin's string functions, callable from Java without INSTANCE.
 */
package app.text

/**
 * Text helpers.
 */
object StringUtils {
    /**
     * Null parts become the text "null": concat(null, "a") gives "nulla".
     */
    @JvmStatic
    fun concat(first: String?, second: String?): String = first + second

    @JvmStatic
    fun replace(text: String, oldValue: String, newValue: String): String = text.replace(oldValue, newValue)

    @JvmStatic
    fun containsText(text: CharSequence, part: CharSequence, ignoreCase: Boolean): Boolean = text.contains(part, ignoreCase)

    @JvmStatic
    @JvmOverloads
    fun contains(text: CharSequence, part: CharSequence, ignoreCase: Boolean = false): Boolean = text.contains(part, ignoreCase)

    /**
     * Two nulls count as the same text; JvmOverloads adds a Java overload without ignoreCase.
     */
    @JvmStatic
    @JvmOverloads
    fun sameText(first: String?, second: String?, ignoreCase: Boolean = false): Boolean = first.equals(second, ignoreCase)
}
