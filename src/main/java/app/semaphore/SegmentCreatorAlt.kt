/*
 * Separate singleton that builds a SemaphoreSegment the same way as SegmentCreator, from the given
 * id, the previous segment and 0.
 */
package app.semaphore

class SegmentCreatorAlt private constructor() :
    (Long, SemaphoreSegment?) -> SemaphoreSegment {
    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment {
        return SemaphoreSegment(id, prev, 0)
    }


    companion object {
        val instance: SegmentCreatorAlt = SegmentCreatorAlt()
    }
}
