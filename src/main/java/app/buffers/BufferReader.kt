package app.buffers

import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Reads of flat binary data. */
object BufferReader {
    /**
     * Switches [buffer] to [order] and answers the 32-bit offset stored at its position (the
     * root-table offset at the start of flat metadata), leaving the position unchanged.
     */
    @JvmStatic
    fun readOffset(buffer: ByteBuffer, order: ByteOrder): Int {
        buffer.order(order)
        return buffer.getInt(buffer.position())
    }
}
