/*
 * SwitchableOutputStream exposes a ByteSink, an okio Buffer or a FileOutputStream as a
 * java.io.OutputStream, casting dispatchRunnable by type on each call.
 */
package app.core

import okio.Buffer
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * type selects the target: 0 ByteSink, 1 Buffer, 2 FileOutputStream. dispatchRunnable must match it.
 */
class SwitchableOutputStream(val dispatchRunnable: Any, val type: Int) : OutputStream() {

    constructor(out: FileOutputStream) : this(out, 2)

    override fun flush() {
        when (type) {
            1 -> {}
            2 -> (dispatchRunnable as FileOutputStream).flush()
            else -> super.flush()
        }
    }

    /**
     * close never closes a Buffer or file target, so whoever owns the FileOutputStream must close
     * it.
     */
    override fun close() {
        when (type) {
            1, 2 -> {}
            else -> super.close()
        }
    }

    override fun write(bytes: ByteArray, off: Int, len: Int) {
        when (type) {
            0 -> (dispatchRunnable as ByteSink).append(off, len, bytes)
            1 -> (dispatchRunnable as Buffer).write(bytes, off, len)
            else -> (dispatchRunnable as FileOutputStream).write(bytes, off, len)
        }
    }

    /**
     * For types 0 and 1 the inherited write passes the whole array to write(bytes, 0, size).
     */
    override fun write(bytes: ByteArray) {
        when (type) {
            2 -> (dispatchRunnable as FileOutputStream).write(bytes)
            else -> super.write(bytes)
        }
    }

    override fun write(b: Int) {
        when (type) {
            // One byte for a ByteSink goes through the array write as a one-element array, offset
            // 0, length 1.
            0 -> write(byteArrayOf(b.toByte()), 0, 1)
            1 -> (dispatchRunnable as Buffer).writeByte(b)
            else -> (dispatchRunnable as FileOutputStream).write(b)
        }
    }

    override fun toString(): String {
        return when (type) {
            1 -> (dispatchRunnable as Buffer).toString() + ".outputStream()"
            else -> super.toString()
        }
    }
}
