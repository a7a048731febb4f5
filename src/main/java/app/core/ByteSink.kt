package app.core

/** Growing in-memory byte array that SwitchableOutputStream (type 0) appends to. */
class ByteSink {
    var bytes: ByteArray = ByteArray(32)
        private set
    var size: Int = 0
        private set

    /** Appends [length] bytes of [source] starting at [offset]. */
    fun append(offset: Int, length: Int, source: ByteArray) {
        if (size + length > bytes.size) {
            bytes = bytes.copyOf(maxOf(bytes.size * 2, size + length))
        }
        System.arraycopy(source, offset, bytes, size, length)
        size += length
    }
}
