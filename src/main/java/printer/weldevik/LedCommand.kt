/*
 * Runs one LED exchange with the printer as a WeldevikTask with code 0x10. start picks a set or
 * get state from the sign of sequence, and notifyState sends the matching StatusEvent. onResponse
 * validates and decodes the reply: its size, checksum, header length, service id pair, result code
 * and parameters. It then moves state to COMPLETED on every path and calls notifyState again. On
 * that final call a decoded pattern byte reaches sink when status is OK, and the listener is
 * always told the task is complete.
 */
package printer.weldevik

import app.ar.tools.StateMapper
import app.bluetooth.WeldevikCommandSender
import app.bluetooth.PrinterResultListener
import app.bluetooth.PrinterStatus
import app.collections.ChecksumUtil
import app.weldevik.WeldevikError
import app.printer.command.StatusEvent
import app.text.ParserConfig
import app.util.PacketParser
import java.io.ByteArrayInputStream
import java.io.DataInputStream

/**
 * A non-negative sequence selects SET_LED_INFO in start and is sent in the StatusEvent; a negative
 * one selects GET_LED_INFO. sink receives the decoded pattern byte.
 */
class LedCommand(
    listener: WeldevikCommandSender,
    val sink: PrinterResultListener,
    val sequence: Int
) : WeldevikTask(0x10, listener) {

    /**
     * Starts at GET_LED_INFO, but start replaces it before anything is sent.
     */
    var state: Int = GET_LED_INFO
    /**
     * Set only when a reply passes every check in onResponse; it stays null after a failure,
     * timeout or lost connection.
     */
    var result: Byte? = null

    override fun onResponse(payload: ByteArray) {
        // Defaults leave substatus UNKNOWN and parameters and message null when parsing stops
        // early.
        data class Parsed(
            val substatus: WeldevikError = WeldevikError.UNKNOWN,
            val status: PrinterStatus,
            val sid: Int,
            val parameters: ByteArray? = null,
            val message: String? = null
        )
        fun parsePayload(payload: ByteArray): Parsed {
            var substatus = WeldevikError.UNKNOWN
            var sid = 1
            var parameters: ByteArray? = null
            var message: String? = null
            /**
             * A payload of 7 bytes fails here without being read. Otherwise the ChecksumUtil.sum
             * value, masked to its low 8 bits, must be 0xFF, so a sum of 0x2FF passes and 0x2FE
             * fails.
             */
            var status = if (payload.size < 8) {
                message = "Response packet size should be >= 8"
                PrinterStatus.INVALID_RESPONSE
            } else {
                if (ChecksumUtil.sum(payload).toInt() and 0xFF == 0xFF) PrinterStatus.OK else {
                    message = "Checksum validation failed"
                    PrinterStatus.INVALID_CHECKSUM
                }
            }

            if (status == PrinterStatus.OK) {
                val dataInputStream = DataInputStream(ByteArrayInputStream(payload))
                val seqId = ByteArray(2)
                // The two leading bytes go to PacketParser.readLength along with the stream; the
                // id bytes below are read from wherever the stream stands after that call.
                dataInputStream.read(seqId, 0, 2)
                val length = PacketParser.readLength(seqId, ParserConfig.DEFAULT, dataInputStream)

                val data1 = dataInputStream.readUnsignedByte()
                val data2 = dataInputStream.readUnsignedByte()
                // Service ids are kept as 1-based codes; 1 marks an unknown id
                sid = when (data1) {
                    0 -> when (data2) { 0 -> 2; 1 -> 3; 2 -> 4; 16 -> 5; else -> 1 }
                    1 -> when (data2) { 0 -> 6; 1 -> 7; 2 -> 8; 3 -> 9; else -> 1 }
                    16 -> when (data2) { 0 -> 10; 1 -> 11; 2 -> 12; 3 -> 13; 128 -> 14; 129 -> 15; else -> 1 }
                    32 -> when (data2) {
                        0 -> 16; 1 -> 17; 2 -> 18; 3 -> 19; 16 -> 20; 128 -> 21; 129 -> 22; else -> 1
                    }
                    48 -> when (data2) {
                        0 -> 23; 1 -> 24; 2 -> 25; 3 -> 26; 4 -> 27; 6 -> 28; 8 -> 29
                        16 -> 30; 128 -> 31; 129 -> 32; else -> 1
                    }
                    128 -> when (data2) { 0 -> 33; 1 -> 34; else -> 1 }
                    // Ranges map linearly: data2 3 gives 38, and data2 9 is outside 0..8 and gives
                    // 1.
                    129 -> if (data2 in 0..8) 35 + data2 else 1
                    130 -> when (data2) {
                        0 -> 44; 1 -> 45; 2 -> 46; 16 -> 47; 32 -> 48; 33 -> 49; 34 -> 50; 48 -> 51; else -> 1
                    }
                    131 -> when (data2) { 0 -> 52; 1 -> 53; 2 -> 54; 3 -> 55; 4 -> 56; else -> 1 }
                    132 -> if (data2 in 0..8) 57 + data2 else 1
                    else -> 1
                }
                // With an unknown id the result code, parameters and checksum byte are never read.
                if (sid == 1) {
                    status = PrinterStatus.INVALID_RESPONSE
                    message = PacketParser.describeIds("Unknown service id ", data1, data2, ' ')
                }

                if (status == PrinterStatus.OK) {
                    val weldevikResultCode = dataInputStream.readUnsignedByte()
                    substatus = when (weldevikResultCode) {
                        0 -> WeldevikError.OK
                        1 -> WeldevikError.PRINTER_BUSY
                        2 -> WeldevikError.CAMERA_BUSY
                        127 -> WeldevikError.PENDING_RESPONSE
                        128 -> WeldevikError.SID_NOT_SUPPORTED
                        129 -> WeldevikError.PARAMETER_ERROR
                        130 -> WeldevikError.SEQUENCE_ERROR
                        131 -> WeldevikError.OTHER_USED_ERROR
                        132 -> WeldevikError.SECURITY_CODE_ERROR
                        133 -> WeldevikError.TIME_OUT_ERROR
                        144 -> WeldevikError.LOW_POWER_ERROR
                        145 -> WeldevikError.BATTERY_NO_MOUNT_ERROR
                        146 -> WeldevikError.BATTERY_OVERHEAT_ERROR
                        147 -> WeldevikError.BATTERY_CHARGE_FAULT_ERROR
                        160 -> WeldevikError.FIRMWARE_NO_UPDATE_DATA_ERROR
                        161 -> WeldevikError.FIRMWARE_UPDATE_DATA_ERROR
                        162 -> WeldevikError.FIRMWARE_UPDATE_DATA_FAILURE_ERROR
                        163 -> WeldevikError.FIRMWARE_UPDATE_SDCARD_ERROR
                        176 -> WeldevikError.CAMERA_COVER_OPEN_ERROR
                        177 -> WeldevikError.CAMERA_NO_FILM_ERROR
                        178 -> WeldevikError.CAMERA_NO_PAPER_ERROR
                        179 -> WeldevikError.CAMERA_IMAGE_ERROR
                        180 -> WeldevikError.CAMERA_JAMMED_ERROR
                        181 -> WeldevikError.CAMERA_PRINT_FAULT_ERROR
                        192 -> WeldevikError.MEMORY_FULL_ERROR
                        193 -> WeldevikError.POST_VIEW_PRINT_ERROR
                        194 -> WeldevikError.NOW_PRINTING_ERROR
                        240 -> WeldevikError.SW_ABNORMALITY_ERROR
                        241 -> WeldevikError.HW_ABNORMALITY_ERROR
                        242 -> WeldevikError.MECHA_ABNORMALITY_ERROR
                        else -> WeldevikError.UNKNOWN
                    }
                    // Any nonzero code, including unlisted ones mapped to UNKNOWN, becomes
                    // WELDEVIK_ERROR. Parameters are still read afterwards.
                    if (substatus != WeldevikError.OK) {
                        status = PrinterStatus.WELDEVIK_ERROR
                        message = "Weldevik result code not ok $substatus"
                    }
                    // The parameter count is length minus 8, so length 12 reads 4 bytes. At length
                    // 8 or less, parameters stays null.
                    if (length > 8) {
                        parameters = ByteArray(length - 8)
                        dataInputStream.read(parameters, 0, length - 8)
                    }

                    // Skip the trailing checksum byte
                    dataInputStream.readByte()
                }
            }

            return Parsed(substatus, status, sid, parameters, message)
        }

        // Any failure found here ends the task with the parser's own status, substatus and
        // message.
        val parsed = parsePayload(payload)
        if (parsed.status != PrinterStatus.OK) {
            state = COMPLETED
            setResult(parsed.status, parsed.substatus, parsed.message)
        } else if (StateMapper.indexOf(parsed.sid) != 26) {
            // Any service id other than the expected one is rejected
            val stateName = when (state) {
                SET_LED_INFO -> "SET_LED_INFO"
                GET_LED_INFO -> "GET_LED_INFO"
                COMPLETED -> "COMPLETED"
                else -> "null"
            }
            // The message names the state that was waiting and the service name of the id that
            // arrived instead.
            val msg = "Current state: $stateName received sid: ${ServiceNames.nameOf(parsed.sid)}"
            state = COMPLETED
            setResult(PrinterStatus.INVALID_RESPONSE, null, msg)
        } else {
            // The payload is decoded again for the accepted id, and a stricter minimum of 20 bytes
            // is then applied.
            val parsed1 = parsePayload(payload)
            val substatus = parsed1.substatus
            var status = parsed1.status
            var message = parsed1.message
            if (payload.size < 20) {
                status = PrinterStatus.INVALID_RESPONSE
                message = "Response packet size should be >= 20"
            }
            var ledPatternResponse: Byte? = null
            if (status == PrinterStatus.OK) {
                // Only the first parameter byte is taken as the LED pattern.
                ledPatternResponse = DataInputStream(ByteArrayInputStream(parsed1.parameters!!)).readByte()
            }
            // Success stores the byte without calling setResult, so status keeps the OK value set
            // in start.
            if (status == PrinterStatus.OK) {
                result = ledPatternResponse
                state = COMPLETED
            } else {
                state = COMPLETED
                // Every failure on this path is reported as INVALID_RESPONSE, while the parsed
                // substatus and message are passed on.
                setResult(PrinterStatus.INVALID_RESPONSE, substatus, message)
            }
        }

        // Each branch above has set state to COMPLETED before this call.
        notifyState()
    }
    /**
     * status is reset to OK after super.start(), so a later success can be delivered to sink.
     */
    override fun start() {
        super.start()
        status = PrinterStatus.OK
        state = if (sequence >= 0) SET_LED_INFO else GET_LED_INFO
        notifyState()
    }

    /**
     * Forcing COMPLETED first means that any failure route, including timeout and lost connection,
     * leaves the task finished.
     */
    override fun setResult(status: PrinterStatus, substatus: WeldevikError?, msg: String?) {
        state = COMPLETED
        super.setResult(status, substatus, msg)
    }

    /**
     * Dispatches on StateMapper.indexOf(state) rather than on the raw constant; other indexes do
     * nothing. Index 0 sends a StatusEvent with true and sequence, index 1 sends one with false
     * and 0, and index 2 completes the task.
     */
    fun notifyState() {
        when (StateMapper.indexOf(state)) {
            0 -> {
                listener.sendCommand(StatusEvent(true, sequence))
            }
            1 -> {
                listener.sendCommand(StatusEvent(false, 0))
            }
            2 -> {
                // sink is called only when status is OK and a pattern byte was decoded. onComplete
                // follows in either case.
                if (status == PrinterStatus.OK) result?.let {
                    sink.onModel(it) }
                listener.onComplete(status, null)
            }
        }
    }

    /**
     * Finishes with OPERATION_TIMEOUT, no substatus and no message, then notifies so that the
     * listener's completion is delivered.
     */
    override fun onTimeout() {
        setResult(PrinterStatus.OPERATION_TIMEOUT, null, null)
        notifyState()
    }

    /**
     * Same as a timeout, but the status is CONNECTION_LOSE.
     */
    override fun onConnectionLost() {
        setResult(PrinterStatus.CONNECTION_LOSE, null, null)
        notifyState()
    }

    /**
     * These state codes go through StateMapper.indexOf in notifyState before dispatch.
     */
    companion object {
        const val GET_LED_INFO = 2
        const val SET_LED_INFO = 1
        const val COMPLETED = 3
    }
}
