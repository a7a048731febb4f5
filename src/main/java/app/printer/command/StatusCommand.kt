/*
 * Encodes printer status from a PrinterStatusBuilder as a fixed twelve-byte payload before
 * ServicePacket's own encoding.
 */
package app.printer.command

import app.ar.tools.StateMapper
import app.printer.PrinterStatusBuilder
import packet.ServicePacket
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

class StatusCommand(val info: PrinterStatusBuilder) : ServicePacket(8) {
    override fun encode(): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val dataOutputStream = DataOutputStream(byteArrayOutputStream)
        with(info) {
            dataOutputStream.writeByte(StateMapper.codeOf(mode))
            // Three zero bytes pad the header after the mode code. Four big-endian shorts follow,
            // each keeping only the low 16 bits of its value.
            dataOutputStream.writeByte(0)
            dataOutputStream.writeByte(0)
            dataOutputStream.writeByte(0)
            dataOutputStream.writeShort(errorState)
            dataOutputStream.writeShort(count)
            dataOutputStream.writeShort(coverFlag)
            dataOutputStream.writeShort(busyFlag)
        }
        dataOutputStream.flush()
        payload = byteArrayOutputStream.toByteArray()
        return super.encode()
    }
}
