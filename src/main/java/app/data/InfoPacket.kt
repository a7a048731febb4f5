package app.data

import app.bluetooth.PrinterStatus
import app.device.response.DeviceResponse
import java.io.ByteArrayInputStream
import java.io.DataInputStream

/**
 * Reply to SUPPORT_FUNCTION_INFO (service group 0, command 2). Payload: the info type byte, then
 * - type 2 (battery): state byte (low 3 bits: 0 empty .. 3 full), level byte (percent);
 * - type 3 (printer status): remaining prints, status code, flags (bit 0 busy, bit 1 printing,
 *   bit 2 job active, bit 3 flagged), job state, 32-bit error bits;
 * - type 4 (print history): the number of prints as a 32-bit int.
 * The payload is read even when the result code is not OK (a printer that is printing still
 * reports its status).
 */
class InfoPacket(bytes: ByteArray) : DeviceResponse(bytes) {
    class Battery(val state: Int, val level: Int) {
        val bits: Int
            get() = state
    }

    var infoType: Int = 0
    var battery: Battery? = null
    var printerStatus: app.printer.PrinterStatus? = null
    var printCount: Int = 0

    val result: PrinterStatus
        get() = status
    val errorCode
        get() = error
    val packetType: Int
        get() = infoType
    val batteryInfo: Battery?
        get() = battery
    val batteryStatus: Battery?
        get() = battery
    val printerInfo: app.printer.PrinterStatus?
        get() = printerStatus
    val deviceStatus: app.printer.PrinterStatus?
        get() = printerStatus

    init {
        val body = payload
        if (status != PrinterStatus.INVALID_RESPONSE && status != PrinterStatus.INVALID_CHECKSUM) {
            if (group != 0 || command != 2) {
                status = PrinterStatus.INVALID_RESPONSE
                message = "Not an info reply: $group $command"
            } else if (body == null || body.isEmpty()) {
                status = PrinterStatus.INVALID_RESPONSE
                message = "Info reply without payload"
            } else {
                val input = DataInputStream(ByteArrayInputStream(body))
                infoType = input.readUnsignedByte()
                try {
                    when (infoType) {
                        2 -> battery = Battery(input.readUnsignedByte(), input.readUnsignedByte())
                        3 -> printerStatus = app.printer.PrinterStatus().apply {
                            mode = input.readUnsignedByte()
                            statusCode = input.readUnsignedByte()
                            val flags = input.readUnsignedByte()
                            busy = flags and 0x01 != 0
                            printing = flags and 0x02 != 0
                            jobActive = flags and 0x04 != 0
                            flagged = flags and 0x08 != 0
                            jobState = input.readUnsignedByte()
                            errorBits = input.readInt()
                        }
                        4 -> printCount = input.readInt()
                    }
                } catch (e: java.io.EOFException) {
                    status = PrinterStatus.INVALID_RESPONSE
                    message = "Info reply too short for type $infoType"
                }
            }
        }
    }
}
