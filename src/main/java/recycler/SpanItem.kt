package recycler

/** A full-span item of a staggered grid, at adapter position [a]. */
class SpanItem(@JvmField var a: Int)
