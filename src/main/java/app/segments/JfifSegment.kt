package app.segments

import java.nio.ByteOrder

/** JFIF (APP0) segment of a JPEG file, known by its marker; its numbers are big-endian. */
class JfifSegment(val marker: Int) {
    val byteOrder: ByteOrder = ByteOrder.BIG_ENDIAN
}
