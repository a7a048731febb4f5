package app.trace

import androidx.tracing.Trace

/** Marks a traced task section (shown in system traces while tracing is on). */
object TaskTrace {
    @JvmStatic
    fun begin() = Trace.beginSection("TaskTrace")

    @JvmStatic
    fun end() = Trace.endSection()
}
