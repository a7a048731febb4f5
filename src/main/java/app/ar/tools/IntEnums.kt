package app.ar.tools

/**
 * The minifier turned small enums into plain ints (1..n); values(n) gives that constant set, so
 * switch tables can be sized from it.
 */
object IntEnums {
    @JvmStatic
    fun values(count: Int): IntArray = IntArray(count) { it + 1 }
}
