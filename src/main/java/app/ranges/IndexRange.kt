package app.ranges

/** Indices from first to last (inclusive) with the given step; empty when last < first. */
class IndexRange(val first: Int, val last: Int, val step: Int) : Iterable<Int> {
    override fun iterator(): Iterator<Int> = IntProgression.fromClosedRange(first, last, step).iterator()
}
