/*
 * Provides one Comparator whose ordering rule is chosen by the type passed at construction, so one
 * class can sort several unrelated kinds of element. Each branch casts both arguments to the kind
 * it expects, and a list of another kind throws ClassCastException. The file-level suppression
 * lets Kotlin compile references its visibility rules would otherwise reject, such as the
 * GapWorker.Task fields.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.adapter

import android.util.Size
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GapWorker
import app.model.SizedItem
import app.sorting.OrderedItem
import java.util.Comparator

class SectionComparator(
    val type: Int
) : Comparator<Any> {
    override fun compare(o1: Any?, o2: Any?): Int {
        when (this.type) {
            // TextRanges sort by ascending startIndex, and equal starts compare as 0, so a stable
            // sort keeps their existing order.
            0 -> {
                val lhs: TextRange = o1 as TextRange
                val rhs: TextRange = o2 as TextRange
                val start: Int = lhs.startIndex
                val otherStart: Int = rhs.startIndex

                return if (start == otherStart) {
                    0
                } else if (start < otherStart) {
                    -1
                } else {
                    1
                }
            }
            1 -> {
                val lhs: SizedItem = o1 as SizedItem
                val rhs: SizedItem = o2 as SizedItem
                // Subtraction gives ascending rank, and only the sign of the result matters.
                return (lhs.rank - rhs.rank)
            }
            2 -> {
                // Higher elevation first
                val lhs: View = o1 as View
                val rhs: View = o2 as View
                val z: Float = ViewCompat.getZ(lhs)
                val otherZ: Float = ViewCompat.getZ(rhs)

                return if (z > otherZ) {
                    -1
                } else if (z < otherZ) {
                    1
                } else {
                    0
                }
            }
            3 -> {
                val lhs: GapWorker.Task = o1 as GapWorker.Task
                val rhs: GapWorker.Task = o2 as GapWorker.Task
                // Tasks with a view come first, then immediate ones, then higher viewVelocity,
                // then smaller distanceToItem. Example: with view and immediate equal and
                // velocities 3 (left) and 7 (right), the delta is 7 − 3 = 4 > 0, so the velocity-7
                // task sorts first.
                return if (lhs.view == null != (rhs.view == null)) {
                    if (lhs.view == null) {
                        1
                    } else {
                        -1
                    }
                } else if (lhs.immediate != rhs.immediate) {
                    if (lhs.immediate) -1 else 1
                } else {
                    val velocityDelta: Int = rhs.viewVelocity - lhs.viewVelocity
                    if (velocityDelta != 0) {
                        velocityDelta
                    } else {
                        lhs.distanceToItem - rhs.distanceToItem
                    }
                }
            }
            4 -> {
                val lhs: OrderedItem = o1 as OrderedItem
                val rhs: OrderedItem = o2 as OrderedItem
                val delta: Int = lhs.sortOrder - rhs.sortOrder

                return delta
            }
            5 -> {
                val lhs: IntArray = o1 as IntArray
                val rhs: IntArray = o2 as IntArray
                // Only the first element of each array is compared, so both arrays must be
                // non-empty.
                return (lhs[0] - rhs[0])
            }
            else -> {
                // Compares sizes by area
                val lhs: Size = o1 as Size
                val rhs: Size = o2 as Size
                // Areas are computed as Long so a large width × height can't overflow Int, and
                // signum reduces the difference to −1, 0 or 1. Example: 3×4 = 12 against 2×5 = 10
                // gives 1.
                return java.lang.Long.signum(
                    lhs.width.toLong() * lhs.height - rhs.width.toLong() * rhs.height
                )
            }
        }
    }
}
