package app.ar.helpers

/** A lifecycle that listeners register with; a new listener may start at once. */
interface FrameListener {
    fun onSurfaceCreated(listener: LifecycleListener)
    fun onSurfaceReleased(listener: LifecycleListener)
}
