package app.ar.tools

/**
 * Values of enums stored as plain ints: value = ordinal + 1, and 0 stands for null. Each member
 * turns such a value back into its ordinal (the branch index of a `when`); 0 throws.
 */
object StateMapper {
    @JvmStatic
    fun ordinal(value: Int): Int {
        if (value == 0) throw NullPointerException()
        return value - 1
    }

    @JvmStatic
    fun indexOf(value: Int): Int = ordinal(value)

    @JvmStatic
    fun mapState(value: Int): Int = ordinal(value)

    @JvmStatic
    fun toIndex(value: Int): Int = ordinal(value)

    @JvmStatic
    fun toOperationState(value: Int): Int = ordinal(value)

    /** The camera's timer mode (1 off, 2 short, 3 long) as its ordinal. */
    @JvmStatic
    fun mapTimerMode(value: Int): Int = ordinal(value)

    @JvmStatic
    fun ordinalOf(value: Int): Int = ordinal(value)

    /** The stamp editor's mode as its ordinal (StampEditView: 1 erasing, 3 moving). */
    @JvmStatic
    fun toState(value: Int): Int = ordinal(value)

    /** Wire code of a mode value: its ordinal. */
    @JvmStatic
    fun codeOf(value: Int): Int = ordinal(value)

    /** [prefix] followed by the text of [value] (a log line). */
    @JvmStatic
    fun format(prefix: String, value: Any?): String = prefix + value
}
