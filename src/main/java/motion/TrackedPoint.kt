package motion

import android.graphics.PointF

/** A point followed through a touch gesture; [pointerCount] says how many pointers it stands for. */
class TrackedPoint(val pointerCount: Int) : PointF()
