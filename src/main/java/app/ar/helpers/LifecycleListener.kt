package app.ar.helpers

/** Told when the owner it follows starts. */
interface LifecycleListener {
    fun onStart()
}
