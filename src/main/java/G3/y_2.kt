package G3

import I3.b_2
import app.camera.net.CameraThreadHandler
import okio.Buffer

/** Result of one window pass: [a] counts the data frames written. */
class A_2 {
    @JvmField
    var a = 0
}

/** The connection's streams that take part in flow control. */
open class p_2(private val streams: List<y_2> = emptyList()) {
    open fun j(): Array<y_2> = streams.toTypedArray()
}

/**
 * Flow-control state of one stream (or of the whole connection): [a] holds the bytes waiting for
 * window, [c] is the send window, [d] the bytes granted in the current pass and [f] whether the end
 * of the stream is queued. [g] is the controller whose familyNames holds the connection's state.
 */
class y_2(@JvmField val g: CameraThreadHandler, @JvmField val streamId: Int, private val writer: b_2) {
    @JvmField
    val a = Buffer()
    @JvmField
    var c = 65535
    @JvmField
    var d = 0
    @JvmField
    var f = false

    /** Grows (or shrinks) the window by [delta]; returns the new window. */
    fun a(delta: Int): Int {
        require(delta <= 0 || Int.MAX_VALUE - delta >= c) { "Window size overflow for stream: $streamId" }
        c += delta
        return c
    }

    /** Sends [bytes] bytes of [source] as one data frame and takes them from the window. */
    fun b(bytes: Int, endOfStream: Boolean, source: Buffer) {
        var remaining = bytes
        do {
            val frameBytes = minOf(remaining, writer.maxDataLength())
            c -= frameBytes
            (g.familyNames as? y_2)?.let { if (it !== this) it.c -= frameBytes }
            remaining -= frameBytes
            writer.data(endOfStream && remaining == 0, streamId, source, frameBytes)
        } while (remaining > 0)
    }

    /** Writes up to [bytes] queued bytes and counts the written frame in [status]. */
    fun c(bytes: Int, status: A_2): Int {
        var written = 0
        var left = bytes
        while (left > 0 && a.size > 0) {
            val chunk = minOf(left.toLong(), a.size, c.toLong()).toInt()
            if (chunk <= 0) break
            val frame = Buffer()
            frame.write(a, chunk.toLong())
            b(chunk, a.size == 0L && f, frame)
            status.a++
            written += chunk
            left -= chunk
        }
        return written
    }
}
