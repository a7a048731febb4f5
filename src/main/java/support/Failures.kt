package support

/**
 * Runs a pooled view's release listener.
 */
object Failures {
    @JvmStatic
    fun raise(listener: Runnable) = listener.run()
}
