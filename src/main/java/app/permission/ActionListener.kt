package app.permission

/** A shared executor resource: made on first use and shut down when no longer used. */
interface ActionListener {
    fun createExecutor(): Any
    fun shutdownExecutor(executor: Any)
}
