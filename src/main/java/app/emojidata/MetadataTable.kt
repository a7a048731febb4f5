package app.emojidata

import java.nio.ByteBuffer

/** A table of flat (little-endian) metadata: [buffer] holds it, [position] is where it starts. */
open class MetadataTable {
    @JvmField var position: Int = 0
    lateinit var buffer: ByteBuffer

    /** Offset of the field at [vtableOffset] relative to [position], or 0 when it is absent. */
    fun offset(vtableOffset: Int): Int {
        val vtable = position - buffer.getInt(position)
        return if (vtableOffset < buffer.getShort(vtable)) buffer.getShort(vtable + vtableOffset).toInt() else 0
    }
}
