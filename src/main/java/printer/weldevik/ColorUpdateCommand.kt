/*
 * Runs one pattern-color update with a printer as a two-state machine. start sets UPDATE_COLOR and
 * sendNext sends one PatternCommand built from the constructor's mode, size and RGB values.
 * onResponse checks the reply's length and checksum, maps its two service id bytes to a code and
 * its result byte to a WeldevikError, and accepts only code 24 (0x30 0x01) as success. Every path
 * through onResponse, onTimeout and onConnectionLost sets state to COMPLETED before calling
 * sendNext, so that call reports status and errorCode through listener.onComplete instead of
 * resending.
 */
package printer.weldevik

import app.bluetooth.WeldevikCommandSender
import app.bluetooth.PrinterResultCallback
import app.bluetooth.PrinterStatus
import app.collections.ChecksumUtil
import app.weldevik.WeldevikError
import app.printer.command.PatternCommand
import app.text.ParserConfig
import app.util.PacketParser
import java.io.ByteArrayInputStream
import java.io.DataInputStream

/**
 * rgb24Patterns, patternMode, patternWidth and patternHeight are read only when sendNext builds
 * the PatternCommand in the UPDATE_COLOR state.
 */
class ColorUpdateCommand(
        private val patternMode: Int,
        private val patternWidth: Int,
        private val patternHeight: Int,
        private val rgb24Patterns: ArrayList<Int>,
        commandSender: WeldevikCommandSender,
        callback: PrinterResultCallback
) : WeldevikTask(11, commandSender) {
    /**
     * Selects what sendNext does: UPDATE_COLOR sends the command, and COMPLETED hands the final
     * result to the listener.
     */
    private var state = State.UPDATE_COLOR

    /**
     * Setting COMPLETED before delegating means any sendNext after a recorded result reports it
     * rather than sending the command again.
     */
    override fun setResult(result: PrinterStatus, errorCode: WeldevikError?, errorMessage: String?) {
        state = State.COMPLETED
        super.setResult(result, errorCode, errorMessage)
    }

    override fun onConnectionLost() {
        // The failure is recorded first, so the following sendNext sees COMPLETED and reports
        // CONNECTION_LOSE.
        setResult(PrinterStatus.CONNECTION_LOSE, null, null)
        sendNext()
    }

    override fun onTimeout() {
        // The same order as a lost connection: the result is recorded, then sendNext reports
        // OPERATION_TIMEOUT.
        setResult(PrinterStatus.OPERATION_TIMEOUT, null, null)
        sendNext()
    }

    override fun onResponse(data: ByteArray) {
        // Service id code of the response; 1 means unknown
        var receivedSid = 1
        var errorCode = WeldevikError.UNKNOWN
        var result = PrinterStatus.OK
        var errorMessage: String? = null

        // A packet under 8 bytes is rejected before any parsing, so the fixed-position reads below
        // are not attempted on it.
        if (data.size < 8) {
            errorMessage = "Response packet size should be >= 8"
            result = PrinterStatus.INVALID_RESPONSE
        } else if ((ChecksumUtil.sum(data) and 0xff) != 255) {
            result = PrinterStatus.INVALID_CHECKSUM
            errorMessage = "Checksum validation failed"
        }

        //parse the response packet
        if (result == PrinterStatus.OK) {
            // The reads below must stay in this order: two leading bytes, the packet size, major
            // and minor service id bytes, the result byte, any extra payload, then one final byte.
            val dataInputStream = DataInputStream(ByteArrayInputStream(data))
            val data2 = ByteArray(2)
            dataInputStream.read(data2, 0, 2)
            // totalPacketSize decides how many payload bytes are skipped after the result byte.
            val totalPacketSize = PacketParser.readPacketSize(data2, ParserConfig.DEFAULT, dataInputStream)
            val major = dataInputStream.readUnsignedByte()
            val minor = dataInputStream.readUnsignedByte()
            // Map the (major, minor) service id pair to its code
            receivedSid = when (major) {
                // Codes run upward from 2 in table order across the majors, so 0x00/0x00 gives 2
                // and 0x30/0x01 gives 24. Any major or minor not listed gives 1.
                0x00 -> when (minor) {
                    0x00 -> 2
                    0x01 -> 3
                    0x02 -> 4
                    0x10 -> 5
                    else -> 1
                }
                0x01 -> when (minor) {
                    0x00 -> 6
                    0x01 -> 7
                    0x02 -> 8
                    0x03 -> 9
                    else -> 1
                }
                0x10 -> when (minor) {
                    0x00 -> 10
                    0x01 -> 11
                    0x02 -> 12
                    0x03 -> 13
                    0x80 -> 14
                    0x81 -> 15
                    else -> 1
                }
                0x20 -> when (minor) {
                    0x00 -> 16
                    0x01 -> 17
                    0x02 -> 18
                    0x03 -> 19
                    0x10 -> 20
                    0x80 -> 21
                    0x81 -> 22
                    else -> 1
                }
                0x30 -> when (minor) {
                    0x00 -> 23
                    0x01 -> 24
                    0x02 -> 25
                    0x03 -> 26
                    0x04 -> 27
                    0x06 -> 28
                    0x08 -> 29
                    0x10 -> 30
                    0x80 -> 31
                    0x81 -> 32
                    else -> 1
                }
                0x80 -> when (minor) {
                    0x00 -> 33
                    0x01 -> 34
                    else -> 1
                }
                0x81 -> when (minor) {
                    0x00 -> 35
                    0x01 -> 36
                    0x02 -> 37
                    0x03 -> 38
                    0x04 -> 39
                    0x05 -> 40
                    0x06 -> 41
                    0x07 -> 42
                    0x08 -> 43
                    else -> 1
                }
                0x82 -> when (minor) {
                    0x00 -> 44
                    0x01 -> 45
                    0x02 -> 46
                    0x10 -> 47
                    0x20 -> 48
                    0x21 -> 49
                    0x22 -> 50
                    0x30 -> 51
                    else -> 1
                }
                0x83 -> when (minor) {
                    0x00 -> 52
                    0x01 -> 53
                    0x02 -> 54
                    0x03 -> 55
                    0x04 -> 56
                    else -> 1
                }
                0x84 -> when (minor) {
                    0x00 -> 57
                    0x01 -> 58
                    0x02 -> 59
                    0x03 -> 60
                    0x04 -> 61
                    0x05 -> 62
                    0x06 -> 63
                    0x07 -> 64
                    0x08 -> 65
                    else -> 1
                }
                else -> 1
            }
            // When the service id is unknown, parsing stops here: the result byte is never read
            // and errorCode stays UNKNOWN.
            if (receivedSid == 1) {
                errorMessage = PacketParser.concat("Unknown service id ", major, minor, ' ')
                result = PrinterStatus.INVALID_RESPONSE
            }

            if (result == PrinterStatus.OK) {
                // The result byte comes right after the two service id bytes.
                val weldevikResultCode = dataInputStream.readUnsignedByte()
                // Any value not listed maps to UNKNOWN. UNKNOWN is not OK, so the check below also
                // turns it into WELDEVIK_ERROR.
                errorCode = when (weldevikResultCode) {
                    0x00 -> WeldevikError.OK
                    0x01 -> WeldevikError.PRINTER_BUSY
                    0x02 -> WeldevikError.CAMERA_BUSY
                    0x7F -> WeldevikError.PENDING_RESPONSE
                    0x80 -> WeldevikError.SID_NOT_SUPPORTED
                    0x81 -> WeldevikError.PARAMETER_ERROR
                    0x82 -> WeldevikError.SEQUENCE_ERROR
                    0x83 -> WeldevikError.OTHER_USED_ERROR
                    0x84 -> WeldevikError.SECURITY_CODE_ERROR
                    0x85 -> WeldevikError.TIME_OUT_ERROR
                    0x90 -> WeldevikError.LOW_POWER_ERROR
                    0x91 -> WeldevikError.BATTERY_NO_MOUNT_ERROR
                    0x92 -> WeldevikError.BATTERY_OVERHEAT_ERROR
                    0x93 -> WeldevikError.BATTERY_CHARGE_FAULT_ERROR
                    0xA0 -> WeldevikError.FIRMWARE_NO_UPDATE_DATA_ERROR
                    0xA1 -> WeldevikError.FIRMWARE_UPDATE_DATA_ERROR
                    0xA2 -> WeldevikError.FIRMWARE_UPDATE_DATA_FAILURE_ERROR
                    0xA3 -> WeldevikError.FIRMWARE_UPDATE_SDCARD_ERROR
                    0xB0 -> WeldevikError.CAMERA_COVER_OPEN_ERROR
                    0xB1 -> WeldevikError.CAMERA_NO_FILM_ERROR
                    0xB2 -> WeldevikError.CAMERA_NO_PAPER_ERROR
                    0xB3 -> WeldevikError.CAMERA_IMAGE_ERROR
                    0xB4 -> WeldevikError.CAMERA_JAMMED_ERROR
                    0xB5 -> WeldevikError.CAMERA_PRINT_FAULT_ERROR
                    0xC0 -> WeldevikError.MEMORY_FULL_ERROR
                    0xC1 -> WeldevikError.POST_VIEW_PRINT_ERROR
                    0xC2 -> WeldevikError.NOW_PRINTING_ERROR
                    0xF0 -> WeldevikError.SW_ABNORMALITY_ERROR
                    0xF1 -> WeldevikError.HW_ABNORMALITY_ERROR
                    0xF2 -> WeldevikError.MECHA_ABNORMALITY_ERROR
                    else -> WeldevikError.UNKNOWN
                }
                if (errorCode != WeldevikError.OK) {
                    result = PrinterStatus.WELDEVIK_ERROR
                    errorMessage = "Weldevik result code not ok " + errorCode
                }

                // Bytes past the first 8 are read and discarded without being looked at. For
                // example, a size of 12 skips 4 bytes.
                if (totalPacketSize > 8) {
                    val b = ByteArray(totalPacketSize - 8)
                    dataInputStream.read(b, 0, totalPacketSize - 8)
                }
                // Consumes the last byte of the packet; its value is not used.
                dataInputStream.readByte()
            }
        }

        // Only a parse that stayed OK gets here. A failed length or checksum, an unknown service
        // id or a device error code takes the else branch instead.
        if (result == PrinterStatus.OK) {
            when (receivedSid) {
                // Expected response: service id 0x30 0x01
                24 -> {
                    state = State.COMPLETED
                }
                else -> {
                    // A valid reply for a different service is turned into INVALID_RESPONSE. The
                    // message names the current state and the received command, and no error code
                    // is passed on.
                    errorMessage = "Current state: ${when (state) {
                        State.UPDATE_COLOR -> "UPDATE_COLOR"
                        State.COMPLETED -> "COMPLETED"
                        else -> "null"
                    }} received sid: ${EffectUtils.getCommandNameOrNull(receivedSid)}"
                    result = PrinterStatus.INVALID_RESPONSE
                    state = State.COMPLETED
                    // state was already set to COMPLETED on the line above, so this call goes
                    // straight to the parent's setResult rather than the override.
                    super.setResult(result, null, errorMessage)
                }
            }
        } else {
            // errorCode is the device's mapped code when the result byte was parsed, and UNKNOWN
            // for length, checksum or service id failures.
            state = State.COMPLETED
            super.setResult(result, errorCode, errorMessage)
        }
        // On every branch above, state is COMPLETED by this point, so this call always delivers
        // the outcome to the listener.
        sendNext()
    }

    override fun start() {
        // super.start runs first, then status and state are reset, so starting again sends the
        // command again from a clean OK status.
        super.start()
        status = PrinterStatus.OK
        state = State.UPDATE_COLOR
        sendNext()
    }

    /**
     * The one place that acts on state: it either sends the pattern command or completes the task.
     */
    private fun sendNext() {
        when (state) {
            State.UPDATE_COLOR -> {
                listener.sendCommand(PatternCommand(patternMode, patternWidth, patternHeight, rgb24Patterns))
            }
            State.COMPLETED -> {
                // Passes the task's current status and errorCode, which the calls to setResult
                // above have updated.
                listener.onComplete(status, errorCode)
            }
        }
    }

    private enum class State {
        UPDATE_COLOR, COMPLETED
    }

}
