/*
 * Runs a print job as a state machine driven by printer replies. start resets the state and calls
 * advance, which chooses the next action from the mapped state. Each reply reaches onResponse,
 * which validates and parses the packet, updates state, totalPages or the stored result, and then
 * calls advance again. Connection loss and timeout store a result and call advance in the same
 * way. setResult moves the state to 5 for NOW_PRINTING_ERROR and to 4 for anything else, so any
 * recorded failure steers the machine toward completion.
 */
package printer.weldevik

import app.ar.tools.StateMapper
import app.bluetooth.WeldevikCommandSender
import app.bluetooth.PrinterStatus
import app.collections.ChecksumUtil
import app.data.InfoPacket
import app.device.connection.TypedHolder
import app.text.ParserConfig
import app.weldevik.WeldevikError as InstaxError
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import app.logging.Logger2
import packet.ServicePacket
import app.util.PacketParser

/**
 * The fields executor, isCancelled, status and errorCode are used here but not declared in this
 * class.
 */
class PrintJob : WeldevikTask {
    // 1 = PRINTER_INFO_1, 2 = PRINT_COMMAND, 3 = PRINTER_INFO_2, 4 = COMPLETED, 5 = IDLE
    var state: Int
    /**
     * Read and then incremented each time advance takes mapped branch 2.
     */
    var progress = 0
    /**
     * Set from the first payload byte of a service-index-13 reply and clamped there to at least 1.
     */
    var totalPages = 0
    val printer: TypedHolder

    /**
     * The job always begins in state 1. The value 6 is passed through to the base constructor
     * unchanged.
     */
    constructor(printer: TypedHolder, listener: WeldevikCommandSender) : super(6, listener) {
        this.state = 1
        this.printer = printer
    }

    override fun start() {
        // Resetting to 1 makes a restarted job begin again from the first info request before
        // advance issues a command.
        this.state = 1
        Logger2.log("printing starts")
        advance()
    }

    fun advance() {
        // Cancellation is checked at every step, and every reply, timeout and connection loss ends
        // in advance. A cancel therefore takes effect at the next of these events and reports
        // CANCELLED without sending anything.
        if (isCancelled) {
            executor.pushCompletion(PrinterStatus.CANCELLED, null)
            return
        }
        // Branches on the mapped value of state, not on state itself. Mapped values other than 0
        // to 3 do nothing and leave the job waiting.
        when (StateMapper.mapState(this.state)) {
            0 -> {
                sendStop()
            }
            1 -> {
                // The reply to this packet comes back through onResponse.
                executor.sendCommand(ServicePacket(14))
            }
            2 -> {
                // Because of the post-increment, the old progress is used: with progress 2 and
                // totalPages 5 this gives 40, and progress becomes 3. The min and max calls keep
                // the figure within 0 to 99.
                Math.min(99, Math.max(0, (progress++ * 100) / totalPages))
                // Blocks the calling thread for 1000 ms before the next send, which spaces out
                // repeated polls while printing.
                Thread.sleep(1000)
                sendStop()
            }

            3 -> {
                // Reports whatever status and error code the last setResult stored.
                executor.pushCompletion(status, errorCode)
                return
            }
        }
    }

    override fun onResponse(packetData: ByteArray) {
        // Snapshot of the state the request was sent in. Later checks use this snapshot while
        // this.state may be changed during handling.
        val state = this.state
        var packetStatus = PrinterStatus.OK
        var parsedError = InstaxError.UNKNOWN
        var errorMessage: String? = null
        // Packets shorter than 8 bytes skip both the checksum check and the parse, and so keep
        // parsedError as UNKNOWN.
        if (packetData.size < 8) {
            packetStatus = PrinterStatus.INVALID_RESPONSE
            errorMessage = "Response packet size should be >= 8"
        } else {
            // The low byte of the checksum over the whole packet must equal 255 for the packet to
            // count as intact.
            if ((ChecksumUtil.checksum(packetData) and 0xFF) != 255) {
                packetStatus = PrinterStatus.INVALID_CHECKSUM
                errorMessage = "Checksum validation failed"
            }
        }
        // The default 1 is the same value serviceIndex returns for an unknown pair, so a packet
        // that is never parsed reaches the dispatch as unknown.
        var serviceIndex = 1
        val packetStatusBeforeParse = packetStatus
        if (packetStatusBeforeParse == PrinterStatus.OK) {
            val dataInputStream = DataInputStream(ByteArrayInputStream(packetData))
            val lengthBuffer = ByteArray(2)
            // The two leading bytes and the stream are passed to PacketParser.readLength to obtain
            // the declared packet length used below.
            dataInputStream.read(lengthBuffer, 0, 2)
            val packetLength =
                PacketParser.readLength(lengthBuffer, ParserConfig.defaultConfig, dataInputStream)
            // The next two unsigned bytes form the service id pair.
            val sid1 = dataInputStream.readUnsignedByte()
            val sid2 = dataInputStream.readUnsignedByte()
            serviceIndex = this.serviceIndex(sid1, sid2)
            if (serviceIndex == 1) {
                errorMessage = PacketParser.formatUnknownService(
                    "Unknown service id ",
                    sid1,
                    sid2,
                    ' '
                )
                packetStatus = PrinterStatus.INVALID_RESPONSE
            }
            if (packetStatus == PrinterStatus.OK) {
                // A non-OK result marks the packet WELDEVIK_ERROR but keeps parsedError. This lets
                // the check below still dispatch a NOW_PRINTING_ERROR received in state 3.
                val currentError1 = resultError(dataInputStream.readUnsignedByte())
                parsedError = currentError1
                if (currentError1 != InstaxError.OK) {
                    errorMessage =
                        PacketParser.formatResult("Weldevik result code not ok ", parsedError)
                    packetStatus = PrinterStatus.WELDEVIK_ERROR
                }
                var data: ByteArray? = null
                // Bytes beyond the 8 framing bytes are payload. For example, a declared length of
                // 11 reads 3 bytes, and a length of 8 or less reads none.
                if (packetLength > 8) {
                    val remainingDataLength = packetLength - 8
                    data = ByteArray(remainingDataLength)
                    dataInputStream.read(data, 0, remainingDataLength)
                }
                // Consumes the single byte that follows the payload.
                dataInputStream.readByte()
            }
        }
        // Only clean packets are dispatched, plus the one tolerated case of a NOW_PRINTING_ERROR
        // reply while waiting in state 3. Every other outcome goes to the final else.
        if (packetStatus == PrinterStatus.OK || (state == 3 && parsedError == InstaxError.NOW_PRINTING_ERROR)) {
            // Only mapped indices 13 and 3 are handled. Every other service counts as unexpected
            // for this job.
            when (StateMapper.mapState(serviceIndex)) {
                // This branch parses the whole packet a second time from the start. Only a clean
                // second parse sets totalPages and moves to state 3. Any other outcome ends the
                // job with WELDEVIK_ERROR, even a checksum failure.
                13 -> {
                    var packetStatus2 = PrinterStatus.OK
                    var errorMessage2: String? = null
                    if (packetData.size < 8) {
                        errorMessage2 = "Response packet size should be >= 8"
                        packetStatus2 = PrinterStatus.INVALID_RESPONSE
                    } else if ((ChecksumUtil.checksum(packetData) and 0xFF) != 255) {
                        errorMessage2 = "Checksum validation failed"
                        packetStatus2 = PrinterStatus.INVALID_CHECKSUM
                    }
                    var data2: ByteArray? = null
                    if (packetStatus2 == PrinterStatus.OK) {
                        val dataInputStream2 = DataInputStream(ByteArrayInputStream(packetData))
                        val lengthBuffer2 = ByteArray(2)
                        dataInputStream2.read(lengthBuffer2, 0, 2)
                        val packetLength2 = PacketParser.readLength(
                            lengthBuffer2,
                            ParserConfig.defaultConfig,
                            dataInputStream2
                        )
                        val sid1_2 = dataInputStream2.readUnsignedByte()
                        val sid2_2 = dataInputStream2.readUnsignedByte()
                        var header2Ok = PrinterStatus.OK
                        if (this.serviceIndex(sid1_2, sid2_2) == 1) {
                            // The second parse keeps its own error text, so the final report uses
                            // errorMessage2 rather than the first parse's message.
                            PacketParser.formatUnknownService("Unknown service id ", sid1_2, sid2_2, ' ').also { errorMessage2 = it }
                            packetStatus2 = PrinterStatus.INVALID_RESPONSE
                            header2Ok = packetStatus2
                        } else {
                            packetStatus2 = header2Ok
                        }
                        if (header2Ok == PrinterStatus.OK) {
                            val currentError2 = resultError(dataInputStream2.readUnsignedByte())
                            // Overwrites the first parse's result, and this value is what
                            // setResult receives below.
                            parsedError =
                                currentError2
                            if (currentError2 != InstaxError.OK) {
                                errorMessage2 =
                                    PacketParser.formatResult("Weldevik result code not ok ", parsedError)
                                val header2Ok2 = PrinterStatus.WELDEVIK_ERROR
                                packetStatus2 = header2Ok2
                            }
                            var data3: ByteArray? = null
                            if (packetLength2 > 8) {
                                val remainingDataLength2 = packetLength2 - 8
                                data3 = ByteArray(remainingDataLength2)
                                dataInputStream2.read(data3, 0, remainingDataLength2)
                            }
                            data2 = data3
                            dataInputStream2.readByte()
                        }
                    }
                    if (packetStatus2 == PrinterStatus.OK) {
                        // The first payload byte is read as a signed byte. A value of 5 gives 5
                        // pages, while 0xC8 becomes -56 and is then clamped to 1.
                        val maxChargeLevel = DataInputStream(ByteArrayInputStream(data2!!)).readByte().toInt()
                        this.totalPages = Math.max(1, maxChargeLevel)
                        this.state = 3
                    } else {
                        // setResult also moves the state to 4 or 5, so the following advance sees
                        // a finished job.
                        setResult(PrinterStatus.WELDEVIK_ERROR, parsedError, errorMessage2)
                    }
                    advance()
                }
                3 -> {
                    // InfoPacket parses the same bytes again to get its own status, error code and
                    // printer status.
                    val infoPacket = InfoPacket(packetData)
                    // A failed info packet is fatal unless it is the state-3 NOW_PRINTING_ERROR
                    // case, which is treated as the printer still being busy.
                    if (infoPacket.status != PrinterStatus.OK && (state != 3 || infoPacket.errorCode != InstaxError.NOW_PRINTING_ERROR)) {
                        setResult(PrinterStatus.WELDEVIK_ERROR, infoPacket.errorCode, infoPacket.message)
                    } else {
                        val currentState = this.state
                        // In state 1, the printer must report ready when queried with false before
                        // the job moves on to state 2.
                        if (currentState == 1) {
                            val readyError = infoPacket.printerStatus!!.getPrinterStatus(false)
                            if (readyError == InstaxError.OK) {
                                this.state = 2
                            } else {
                                setResult(PrinterStatus.WELDEVIK_ERROR, readyError, null)
                            }
                        } else if (packetStatus == PrinterStatus.OK) {
                            val printingError = infoPacket.printerStatus!!.getPrinterStatus(true)
                            // OK and PRINTER_BUSY are both acceptable while printing. The job
                            // completes only once isPrinting turns false, and until then state 3
                            // repeats the poll.
                            if (printingError == InstaxError.OK || printingError == InstaxError.PRINTER_BUSY) {
                                if (!infoPacket.printerStatus!!.isPrinting) {
                                    this.state = 4
                                }
                            } else {
                                setResult(PrinterStatus.WELDEVIK_ERROR, printingError, null)
                            }
                        }
                    }
                    // Each info reply leads to the next step, whether that is another poll, the
                    // next command or the final completion report.
                    advance()
                }
                else -> {
                    // this.state has not changed yet at this point. For example, an unexpected
                    // service received in state 2 is reported as PRINT_COMMAND.
                    val stateName = when (this.state) {
                        1 -> "PRINTER_INFO_1"
                        2 -> "PRINT_COMMAND"
                        3 -> "PRINTER_INFO_2"
                        4 -> "COMPLETED"
                        5 -> "IDLE"
                        else -> "null"
                    }
                    setResult(
                        PrinterStatus.WELDEVIK_ERROR,
                        null,
                        "Current state: " + stateName + " received sid: " + EffectUtils.getCommandNameOrNull(serviceIndex)
                    )
                    advance()
                }
            }
        } else {
            // A packet that failed validation or parsing ends the job with the message from the
            // first parse.
            setResult(PrinterStatus.WELDEVIK_ERROR, parsedError, errorMessage)
            advance()
        }
    }

    override fun onConnectionLost() {
        // Records the loss, then advance reports it, or reports CANCELLED if the job was
        // cancelled.
        setResult(PrinterStatus.CONNECTION_LOSE, null, null)
        advance()
    }

    override fun onTimeout() {
        // Handled like a connection loss, but with OPERATION_TIMEOUT as the status.
        setResult(PrinterStatus.OPERATION_TIMEOUT, null, null)
        advance()
    }

    /**
     * The state is set before the base class stores the result, so NOW_PRINTING_ERROR leaves the
     * job in state 5 and every other outcome leaves it in state 4.
     */
    override fun setResult(status: PrinterStatus, error: InstaxError?, detail: String?) {
        if (error == InstaxError.NOW_PRINTING_ERROR) {
            this.state = 5
        } else {
            this.state = 4
        }
        super.setResult(status, error, detail)
    }

    /**
     * Maps the unsigned result byte to an error. Only 0 counts as success, and any code not listed
     * becomes UNKNOWN.
     */
    private fun resultError(resultCode: Int): InstaxError {
        return when (resultCode) {
            0 -> InstaxError.OK
            1 -> InstaxError.PRINTER_BUSY
            2 -> InstaxError.CAMERA_BUSY
            127 -> InstaxError.PENDING_RESPONSE
            128 -> InstaxError.SID_NOT_SUPPORTED
            129 -> InstaxError.PARAMETER_ERROR
            130 -> InstaxError.SEQUENCE_ERROR
            131 -> InstaxError.OTHER_USED_ERROR
            132 -> InstaxError.SECURITY_CODE_ERROR
            133 -> InstaxError.TIME_OUT_ERROR
            144 -> InstaxError.LOW_POWER_ERROR
            145 -> InstaxError.BATTERY_NO_MOUNT_ERROR
            146 -> InstaxError.BATTERY_OVERHEAT_ERROR
            147 -> InstaxError.BATTERY_CHARGE_FAULT_ERROR
            160 -> InstaxError.FIRMWARE_NO_UPDATE_DATA_ERROR
            161 -> InstaxError.FIRMWARE_UPDATE_DATA_ERROR
            162 -> InstaxError.FIRMWARE_UPDATE_DATA_FAILURE_ERROR
            163 -> InstaxError.FIRMWARE_UPDATE_SDCARD_ERROR
            176 -> InstaxError.CAMERA_COVER_OPEN_ERROR
            177 -> InstaxError.CAMERA_NO_FILM_ERROR
            178 -> InstaxError.CAMERA_NO_PAPER_ERROR
            179 -> InstaxError.CAMERA_IMAGE_ERROR
            180 -> InstaxError.CAMERA_JAMMED_ERROR
            181 -> InstaxError.CAMERA_PRINT_FAULT_ERROR
            192 -> InstaxError.MEMORY_FULL_ERROR
            193 -> InstaxError.POST_VIEW_PRINT_ERROR
            194 -> InstaxError.NOW_PRINTING_ERROR
            240 -> InstaxError.SW_ABNORMALITY_ERROR
            241 -> InstaxError.HW_ABNORMALITY_ERROR
            242 -> InstaxError.MECHA_ABNORMALITY_ERROR
            else -> InstaxError.UNKNOWN

        }
    }

    /**
     * Maps the service id pair to an index, with 1 meaning the pair is not recognised. For
     * example, (16, 3) gives 13, the reply that sets totalPages, and (132, 8) gives 65.
     */
    private fun serviceIndex(byte: Int, byte2: Int): Int {
        if (byte == 0) {
            if (byte2 == 0) {
                return 2
            }
            if (byte2 == 1) {
                return 3
            }
            return if (byte2 == 2) {
                4
            } else if (byte2 == 16) {
                5
            } else 1
        } else if (byte == 1) {
            if (byte2 == 0) {
                return 6
            }
            if (byte2 == 1) {
                return 7
            }
            if (byte2 == 2) {
                return 8
            }
            return if (byte2 == 3) {
                9
            } else 1
        } else if (byte == 16) {
            if (byte2 == 0) {
                return 10
            }
            if (byte2 == 1) {
                return 11
            }
            if (byte2 == 2) {
                return 12
            }
            if (byte2 == 3) {
                return 13
            }
            if (byte2 == 128) {
                return 14
            }
            return if (byte2 == 129) {
                15
            } else 1
        } else if (byte == 32) {
            if (byte2 == 0) {
                return 16
            }
            if (byte2 == 1) {
                return 17
            }
            if (byte2 == 2) {
                return 18
            }
            if (byte2 == 3) {
                return 19
            }
            if (byte2 == 16) {
                return 20
            }
            if (byte2 == 128) {
                return 21
            }
            return if (byte2 == 129) {
                22
            } else 1
        } else if (byte == 48) {
            if (byte2 == 0) {
                return 23
            }
            if (byte2 == 1) {
                return 24
            }
            if (byte2 == 2) {
                return 25
            }
            if (byte2 == 3) {
                return 26
            }
            if (byte2 == 4) {
                return 27
            }
            if (byte2 == 6) {
                return 28
            }
            if (byte2 == 8) {
                return 29
            }
            if (byte2 == 16) {
                return 30
            }
            if (byte2 == 128) {
                return 31
            }
            return if (byte2 == 129) {
                32
            } else 1
        } else if (byte == 128) {
            if (byte2 == 0) {
                return 33
            }
            return if (byte2 == 1) {
                34
            } else 1
        } else if (byte == 129) {
            // First byte 129 with a second byte of 0 to 8 maps to 35 to 43. Any other second byte
            // falls through to the final return of 1.
            if (byte2 in 0..8) {
                return 35 + byte2
            }
        } else if (byte == 130) {
            if (byte2 == 0) {
                return 44
            }
            if (byte2 == 1) {
                return 45
            }
            if (byte2 == 2) {
                return 46
            }
            if (byte2 == 16) {
                return 47
            }
            // In this group the index does not follow byte order: 48 maps to 51, while 32 to 34
            // map to 48 to 50.
            if (byte2 == 48) {
                return 51
            }
            if (byte2 == 32) {
                return 48
            }
            if (byte2 == 33) {
                return 49
            }
            return if (byte2 == 34) {
                50
            } else 1
        } else if (byte == 131) {
            // First byte 131 with a second byte of 0 to 4 maps to 52 to 56.
            if (byte2 in 0..4) {
                return 52 + byte2
            }
        } else if (byte != 132) {
            return 1
        } else {
            // Second bytes 0 to 8 map to 57 to 65.
            if (byte2 in 0..8) {
                return 57 + byte2
            }
        }
        // Reached only when a ranged group's second byte is out of range.
        return 1
    }
}
