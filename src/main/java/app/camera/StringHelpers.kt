package app.camera

object StringHelpers {
    /** A builder that starts with [first] followed by [second]. */
    @JvmStatic
    fun builderOf(first: String?, second: String): StringBuilder = StringBuilder().append(first).append(second)
}
