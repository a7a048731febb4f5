package app.printer.command

import packet.ServicePacket

/**
 * PRINTER_HEAD_LIGHT_CORRECT_SETTINGS (service 32): the corrected exposure levels of the red,
 * green and blue head lights (0..63), one byte each.
 */
class SetColorRequest(val red: Short, val green: Short, val blue: Short) : ServicePacket(32) {
    override fun encode(): ByteArray {
        payload = byteArrayOf(red.toByte(), green.toByte(), blue.toByte())
        return super.encode()
    }
}
