/*
 * Drives a three-step exchange with the printer: a stop command, then two mode requests,
 * collecting printer info and a battery level before reporting completion. start registers the
 * task in the helper's secondary reference and calls advance, which sends the request for the
 * current state. Each onResponse validates the packet, picks the next state from the info packet
 * type and calls advance again. Errors go through setResult, which moves to COMPLETED so the next
 * advance reports the failure through onComplete, except the now-printing error, which waits and
 * replays the held task's step.
 */
package printer.weldevik

import app.bluetooth.WeldevikCommandSender
import app.bluetooth.PrinterStatus
import app.collections.ChecksumUtil
import app.data.InfoPacket
import app.dispatch.PrintEditHelper
import app.util.PacketParser
import app.weldevik.WeldevikError
import app.printer.PrinterInfo
import app.printer.command.SetModeRequest
import app.text.ParserConfig
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.IOException
import kotlin.jvm.internal.Ref

/**
 * Requests printer status, printer history and battery information in sequence
 *
 */
class PrintStatusTask(listener: WeldevikCommandSender, private val taskHolder: PrintEditHelper) : WeldevikTask(2, listener) {
    /**
     * Step values are compared by value; advance has no branch for IDLE, so in that state it sends
     * nothing and waits.
     */
    private object State {
        val PRINTER_STATUS = 1
        val PRINTER_HISTORY = 2
        val BATTERY_STATUS = 3
        val COMPLETED = 4
        val IDLE = 5
    }
    /**
     * Selects what advance sends next; it is set by start, by the packet type of each accepted
     * response and by setResult.
     */
    private var state = State.PRINTER_STATUS
    /**
     * Step saved when the printer reports it is already printing, and restored on the held task
     * after the wait.
     */
    private var resumeState = State.IDLE
    /**
     * Filled from the printer info packet; its extraBits later carries the battery level, and it
     * goes to the helper only when the task ends with OK.
     */
    private var printerData: PrinterInfo = PrinterInfo()

    /**
     * Besides storing status and error, picks the next step: COMPLETED for any result except the
     * now-printing error, so the caller's following advance ends the task and reports the status.
     */
    override fun setResult(status: PrinterStatus, error: WeldevikError?, message: String?) {
        // Recorded first, so that the OK of a resumed task below is what it completes with.
        super.setResult(status, error, message)

        // Only this one error leads to a retry instead of completion; the null check is already
        // implied by the equality.
        if(error != null && error == WeldevikError.NOW_PRINTING_ERROR)
        {
            resumeState = state
            // Blocks the calling thread for 15 seconds before the step is retried.
            Thread.sleep(15000)
            // resume the task currently held by the holder
            (taskHolder.secondary as Ref.ObjectRef<PrintStatusTask?>).element?.apply {
                // Clearing the recorded error lets the retried step still end with OK, and
                // restoring the saved state makes advance resend that step's request.
                this.status = PrinterStatus.OK
                errorCode = null
                state = resumeState
                advance()
            }
            // Parked in IDLE afterwards, so the advance that follows this call sends nothing more;
            // when the held task is this one, its next reply still sets the step from the packet
            // type.
            this.state = State.IDLE
        }
        else {
            // Any other result, including OK, ends the task on the next advance.
            this.state = State.COMPLETED
        }
    }

    /**
     * Records the loss, so advance finishes the task with CONNECTION_LOSE through onComplete.
     */
    override fun onConnectionLost() {
        setResult(PrinterStatus.CONNECTION_LOSE, null, null)
        advance()
    }

    /**
     * Records the timeout, so advance finishes the task with OPERATION_TIMEOUT through onComplete.
     */
    override fun onTimeout() {
        setResult(PrinterStatus.OPERATION_TIMEOUT, null, null)
        advance()
    }

    /**
     * Parses one reply, checking length, checksum, service id and result code, then either moves
     * the step from the info packet type or records an error; every path ends by calling advance
     * exactly once.
     */
    @Throws(IOException::class)
    override fun onResponse(bytes: ByteArray) {
        var status = PrinterStatus.OK
        var error: WeldevikError = WeldevikError.UNKNOWN
        var message: String? = null
        // 1 marks an unknown service id
        var receivedSid = 1
        var receivedCmdId = 0

        val size = bytes.size.toLong()

        // Packets shorter than 8 bytes are rejected before any read from the stream.
        if (size < 8) {
            status = PrinterStatus.INVALID_RESPONSE
            message = "Response packet size should be >= 8"
        } else {
            // The checksum over the whole packet must have a low byte of 0xff; any other value
            // gives INVALID_CHECKSUM.
            val checksumPassed = ChecksumUtil.calculateChecksum(bytes).toInt() and 0xff == 0xff
            if (checksumPassed) {
                val byteStream = ByteArrayInputStream(bytes)
                val dataStream = DataInputStream(byteStream)

                // The first two bytes are read into sidBytes and passed to readLength with the
                // stream, which then yields the packet length.
                val sidBytes = ByteArray(2)
                dataStream.read(sidBytes, 0, sidBytes.size)

                //Packet length
                val length = PacketParser.readLength(sidBytes, ParserConfig.defaultConfig, dataStream)

                // Service id and command id follow the length, one unsigned byte each.
                val sid = dataStream.readUnsignedByte()
                receivedCmdId = dataStream.readUnsignedByte()

                // Maps each known pair of service id and command id to a single code. For example,
                // sid 129 with command 3 gives 35 + 3 = 38, and sid 0 with command 2 gives 4, the
                // only code accepted below. Any unlisted pair gives 1.
                receivedSid = when (sid) {
                    0 -> when (receivedCmdId) {
                        0 -> 2
                        1 -> 3
                        2 -> 4
                        16 -> 5
                        else -> 1
                    }
                    1 -> when (receivedCmdId) {
                        0 -> 6
                        1 -> 7
                        2 -> 8
                        3 -> 9
                        else -> 1
                    }
                    16 -> when (receivedCmdId) {
                        0 -> 10
                        1 -> 11
                        2 -> 12
                        3 -> 13
                        128 -> 14
                        129 -> 15
                        else -> 1
                    }
                    32 -> when (receivedCmdId) {
                        0 -> 16
                        1 -> 17
                        2 -> 18
                        3 -> 19
                        16 -> 20
                        128 -> 21
                        129 -> 22
                        else -> 1
                    }
                    48 -> when (receivedCmdId) {
                        0 -> 23
                        1 -> 24
                        2 -> 25
                        3 -> 26
                        4 -> 27
                        6 -> 28
                        8 -> 29
                        16 -> 30
                        128 -> 31
                        129 -> 32
                        else -> 1
                    }
                    128 -> when (receivedCmdId) {
                        0 -> 33
                        1 -> 34
                        else -> 1
                    }
                    129 -> when (receivedCmdId) {
                        0, 1, 2, 3, 4, 5, 6, 7, 8 -> 35 + receivedCmdId
                        else -> 1
                    }
                    130 -> when (receivedCmdId) {
                        0 -> 44
                        1 -> 45
                        2 -> 46
                        16 -> 47
                        32 -> 48
                        33 -> 49
                        34 -> 50
                        48 -> 51
                        else -> 1
                    }
                    131 -> when (receivedCmdId) {
                        0 -> 52
                        1 -> 53
                        2 -> 54
                        3 -> 55
                        4 -> 56
                        else -> 1
                    }
                    132 -> when (receivedCmdId) {
                        0, 1, 2, 3, 4, 5, 6, 7, 8 -> 57 + receivedCmdId
                        else -> 1
                    }

                    else -> 1
                }

                if (receivedSid == 1) {
                    status = PrinterStatus.INVALID_RESPONSE
                    message = PacketParser.formatMessage("Unknown service id ", sid, receivedCmdId, ' ')
                }

                // The result byte and the rest of the packet are only read when the service id is
                // known.
                if (status == PrinterStatus.OK) {
                    val responseResult = dataStream.readUnsignedByte()
                    // Result codes not listed keep UNKNOWN, which is not OK, so they still produce
                    // WELDEVIK_ERROR.
                    error = when (responseResult) {
                        0 -> WeldevikError.OK
                        1 -> WeldevikError.PRINTER_BUSY
                        2 -> WeldevikError.CAMERA_BUSY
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
                        else -> error
                    }

                    // Any result other than OK turns the reply into WELDEVIK_ERROR, which is then
                    // reported as INVALID_RESPONSE carrying this error.
                    if (error != WeldevikError.OK) {
                        status = PrinterStatus.WELDEVIK_ERROR
                        message = PacketParser.formatCode("Weldevik result code not ok ", error)
                    }

                    // Payload bytes beyond 8 are read and discarded, leaving the stream at the
                    // checksum byte; for length 12, four bytes are skipped.
                    if (length > 8) {
                        val payloadBytes = ByteArray(length - 8)
                        dataStream.read(payloadBytes, 0, payloadBytes.size)
                    }
                    //read check sum
                    dataStream.readByte()
                }
            } else {
                status = PrinterStatus.INVALID_CHECKSUM
                message = "Checksum validation failed"
            }
        }

        if (status == PrinterStatus.OK) {
            val currentState = this.state

            // Only code 4 (sid 0, command 2) is accepted here; any other known reply ends the task
            // with WELDEVIK_ERROR and a message naming the current step.
            if (receivedSid != 4) {
                // Used only to build the error message.
                var currentStateName = "null"
                when (currentState) {
                    State.PRINTER_STATUS -> {currentStateName = "PRINTER_STATUS" }
                    State.PRINTER_HISTORY -> {currentStateName = "PRINTER_HISTORY" }
                    State.BATTERY_STATUS -> {currentStateName = "BATTERY_STATUS" }
                    State.COMPLETED -> {currentStateName = "COMPLETED" }
                    State.IDLE -> {currentStateName = "IDLE" }
                }
                setResult(PrinterStatus.WELDEVIK_ERROR, null, "Current state: " + currentStateName + " received sid: ${ServiceNames.getCommandNameOrNull(receivedSid)}" )
            } else {

                // The info packet parses the whole raw reply again, and its packetType, not the
                // current state, decides the next step.
                val data = InfoPacket(bytes)

                if (data.status == PrinterStatus.OK) {

                    // Type 3 stores the printer info and moves on to the history request.
                    if (data.packetType == 3) {
                        data.printerInfo?.let {
                            printerData = it

                        }
                        this.state = State.PRINTER_HISTORY

                    } else if (data.packetType == 2) {

                        data.batteryInfo?.let {
                            // Levels of 95 and above are stored as 100; for example 96 gives 100,
                            // while 94 stays 94.
                            if (it.level >= 95 || it.level == 100) {
                                printerData.extraBits = 100
                            } else {
                                printerData.extraBits = it.level
                            }
                        }
                        // The battery reply is the last step; advance then hands printerData to
                        // the helper and reports completion.
                        this.state = State.COMPLETED
                    } else if (data.packetType == 4) {
                        // Type 4 moves on to the battery request.
                        this.state = State.BATTERY_STATUS
                    }
                    else {
                        // Any other packet type ends the task with the packet's own error and
                        // message.
                        setResult(PrinterStatus.WELDEVIK_ERROR, data.error, data.message)
                    }
                } else {
                    setResult(PrinterStatus.WELDEVIK_ERROR, data.error, data.message)
                }
            }

        } else {
            // Every parse failure is reported as INVALID_RESPONSE; the status set above only
            // chooses the message.
            setResult(PrinterStatus.INVALID_RESPONSE, error, message)
        }

        // Sends the next step's request, or completes when setResult or a battery reply has set
        // COMPLETED.
        advance()
    }

    /**
     * Resets status and step, then registers itself as the held task so a now-printing retry can
     * find it, and finally sends the first request.
     */
    override fun start() {
        super.start()
        status = PrinterStatus.OK
        this.state = State.PRINTER_STATUS
        //update our holder
        (taskHolder.secondary as Ref.ObjectRef<PrintStatusTask?>).element = this
        advance()
    }

    /**
     * Each state sends one command and waits for onResponse, except COMPLETED. That state gives
     * printerData to the helper only on OK and then calls onComplete with the recorded status;
     * IDLE matches no branch and does nothing.
     */
    private fun advance() {
        when (this.state) {
            // The first step sends the stop command from the base class.
            State.PRINTER_STATUS -> sendStop()
            State.PRINTER_HISTORY -> listener.sendCommand(SetModeRequest(0x04, 3))
            State.BATTERY_STATUS -> listener.sendCommand(SetModeRequest(0x02, 3))
            State.COMPLETED -> {
                if(this@PrintStatusTask.status == PrinterStatus.OK) {
                    taskHolder.onModel(printerData)
                }
                listener.onComplete(this@PrintStatusTask.status,null)}
        }
    }

}
