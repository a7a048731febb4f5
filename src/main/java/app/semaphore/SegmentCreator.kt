/*
 * Shared factory that builds a SemaphoreSegment from an id and a previous segment, always passing
 * 0 as the third argument.
 */
package app.semaphore

class SegmentCreator private constructor() :
    (Long, SemaphoreSegment?) -> SemaphoreSegment {

    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment {
        return SemaphoreSegment(id, prev, 0)
    }


    companion object {
        val instance: SegmentCreator = SegmentCreator()
    }
}
