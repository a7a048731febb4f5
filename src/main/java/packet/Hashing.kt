package packet

object Hashing {
    /** Hash of a value pair: [value] * 31 plus the hash of [obj] (0 for null). */
    @JvmStatic
    fun combine(value: Int, obj: Any?): Int = value * 31 + (obj?.hashCode() ?: 0)
}
