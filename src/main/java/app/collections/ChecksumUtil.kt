package app.collections

import app.ranges.IndexRange

/**
 * Check-byte arithmetic of printer frames: the bytes of a valid frame, check byte included, sum to
 * 0xFF in their low 8 bits.
 */
object ChecksumUtil {
    /** Sum of the bytes read as unsigned values. */
    @JvmStatic
    fun sum(data: ByteArray): Int {
        var total = 0
        for (b in data) total += b.toInt() and 0xFF
        return total
    }

    @JvmStatic
    fun computeChecksum(data: ByteArray): Int = sum(data)

    @JvmStatic
    fun calculateChecksum(data: ByteArray): Int = sum(data)

    @JvmStatic
    fun byteSum(data: ByteArray): Int = sum(data)

    @JvmStatic
    fun checksum(data: ByteArray): Int = sum(data)

    @JvmStatic
    fun sliceOf(data: ByteArray, indices: IntRange): List<Byte> = data.slice(indices)

    @JvmStatic
    fun slice(data: ByteArray, indices: IndexRange): List<Byte> = indices.map { data[it] }
}
