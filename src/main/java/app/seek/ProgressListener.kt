package app.seek

/** Rotation and adjustment slider values (0 to 100) of an edit panel. */
interface ProgressListener {
    fun onRotationChanged(value: Int)

    fun onAdjustmentChanged(value: Int)
}
