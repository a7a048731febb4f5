package app.core

/** Listeners told the size of each message a stream writes. */
class TraceContext(@JvmField val tracers: List<SizeTracer>) {
    interface SizeTracer {
        fun recordSize(size: Long)
    }
}
