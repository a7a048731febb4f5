package app.printer.command

import packet.ServicePacket

/**
 * POWER_ONOFF_LED_SETTING (service 27). A set request carries 1 and the light pattern number, a
 * query carries 0 alone. The printer answers both with its current pattern.
 */
class StatusEvent(val set: Boolean, val pattern: Int) : ServicePacket(27) {
    override fun encode(): ByteArray {
        payload = if (set) byteArrayOf(1, pattern.toByte()) else byteArrayOf(0)
        return super.encode()
    }
}
