/*
 * Callback that releases its owning ActivityRunnable when invoked. The cancellation cause is
 * ignored.
 */
package app.semaphore

class CancellationHandler(
    private val owner: ActivityRunnable,
    private val waiter: ColorResultStore,
    private val kind: Int
) : (Throwable?) -> Unit {

    override fun invoke(cause: Throwable?) {
        // Only non-zero kinds reset the owner's field through stateUpdater.
        when (kind) {
            0 -> owner.release(null)
            else -> {
                // Clear the stored reference before releasing
                ActivityRunnable.stateUpdater.set(owner, null)
                owner.release(null)
            }
        }
    }
}
