package app.printer.command

import packet.ServicePacket
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

/**
 * FW_DOWNLOAD_START (service 16): the firmware program number, then the firmware size, both as
 * big-endian ints. The printer answers with the block size it accepts.
 */
class SessionStartCommand(val dataSize: Int, val sessionId: Int) : ServicePacket(16) {
    override fun encode(): ByteArray {
        val bytes = ByteArrayOutputStream()
        val out = DataOutputStream(bytes)
        out.writeInt(sessionId)
        out.writeInt(dataSize)
        out.flush()
        payload = bytes.toByteArray()
        return super.encode()
    }
}
