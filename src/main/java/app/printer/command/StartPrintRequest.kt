package app.printer.command

import packet.ServicePacket
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

/**
 * PRINT_IMAGE_DOWNLOAD_START (service 10): dot mode byte, quality byte, then the image size as a
 * big-endian int. The printer answers with the chunk size it accepts.
 */
class StartPrintRequest(val dotMode: Int, val quality: Int, val imageSize: Int) : ServicePacket(10) {
    override fun encode(): ByteArray {
        val bytes = ByteArrayOutputStream()
        val out = DataOutputStream(bytes)
        out.writeByte(dotMode)
        out.writeByte(quality)
        out.writeInt(imageSize)
        out.flush()
        payload = bytes.toByteArray()
        return super.encode()
    }
}
