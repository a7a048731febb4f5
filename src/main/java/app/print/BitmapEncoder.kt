package app.print

import java.io.File

/** Writes a decoded image resource to a file. */
interface BitmapEncoder {
    fun encodeToFile(resource: Any, file: File, options: EncodeOptions): Boolean
    fun getMaxBufferSize(options: EncodeOptions): Int
}
