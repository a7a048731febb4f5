package I3

import okio.Buffer

/** Writes HTTP/2 frames. */
interface b_2 {
    fun data(endOfStream: Boolean, streamId: Int, source: Buffer, byteCount: Int)
    fun maxDataLength(): Int
    fun flush()
}
