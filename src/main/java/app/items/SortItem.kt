package app.items

/** An entry that SortComparator ranks by the class its codec wraps. */
class SortItem(@JvmField val m_CodecWrapper: CodecWrapper) {
    /** A codec, known by the class of the object it works on. */
    class CodecWrapper(val sourceClass: Class<*>)
}
