package app.jalnetec.tasks

/** Something whose active state picks which of two runnables runs (merged-runnable kind 7). */
interface ConditionalTask {
    val isActive: Boolean
}
