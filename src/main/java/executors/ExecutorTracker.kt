package executors

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledThreadPoolExecutor

object ExecutorTracker {
    /** Scheduled executors whose queues are purged of cancelled tasks while they live. */
    @JvmField
    val trackedExecutors: MutableMap<ScheduledThreadPoolExecutor, Boolean> = ConcurrentHashMap()
}
