/*
 * Copies a collection of bytes, in iteration order, into a new byte array.
 */
package app.collections

object ByteListUtils {
    @JvmStatic
    fun toByteArray(list: Collection<Byte>): ByteArray = list.toByteArray()
}
