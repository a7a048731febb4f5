/*
 * Saves a byte buffer's content to a file, overwriting the file in place.
 */
package packet

import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer

object GifFileWriter {
    /** Writes the buffer's remaining bytes into [file]. */
    @JvmStatic
    fun write(buffer: ByteBuffer, file: File) {
        buffer.position(0)
        RandomAccessFile(file, "rw").use { raf ->
            raf.channel.write(buffer)
            raf.channel.force(false)
            // Truncating after the write drops any tail left over from a longer earlier file.
            raf.setLength(raf.channel.position())
        }
    }
}
