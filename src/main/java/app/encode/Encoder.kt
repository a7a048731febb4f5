package app.encode

import app.print.EncodeOptions
import java.io.File

/** Writes data (a stream or a resource) into a file; false when it failed. */
interface Encoder {
    fun encode(data: Any, file: File, options: EncodeOptions): Boolean
}
