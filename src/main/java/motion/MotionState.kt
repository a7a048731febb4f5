package motion

/** State of a tracked touch gesture: where it is now. */
class MotionState(@JvmField val position: TrackedPoint)
