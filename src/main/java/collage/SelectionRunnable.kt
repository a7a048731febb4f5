/*
 * Puts a picked position into a Runnable, which hands it to the listener when run.
 */
package collage

/** Tells [listener] of the picked [position] (kind 1). */
class SelectionRunnable(
    private val position: Int,
    private val kind: Int,
    private val listener: CollageSelectionListener
) : Runnable {
    override fun run() {
        // Any kind except 1 throws only when run, not when built.
        when (kind) {
            1 -> listener.onCollageSelected(position)
            else -> throw IllegalArgumentException("SelectionRunnable kind $kind")
        }
    }
}
