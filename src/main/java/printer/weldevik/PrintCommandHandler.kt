/*
 * Runs one request and reply with the printer through a WeldevikCommandSender. start resets the
 * status and state, then notifyListener sends a DataCommand built from mode and RE_PRINT.
 * onResponse checks the reply's length and checksum, reads its size, function code and service id,
 * and maps that pair to a service number. Only the service whose StateMapper ordinal is 0x1C is
 * accepted; for it, the first payload byte becomes the FunctionButtonSetting kept in
 * pendingAction. Every response, timeout or lost connection ends by calling notifyListener, whose
 * branch is chosen from StateMapper.ordinal(state).
 */
package printer.weldevik

import app.ar.tools.StateMapper
import app.bluetooth.WeldevikCommandSender
import app.bluetooth.PrinterStatus
import app.collections.ChecksumUtil
import app.weldevik.FunctionButtonSetting
import app.weldevik.WeldevikError
import app.printer.command.DataCommand
import app.util.PacketParser
import app.text.ParserConfig
import bluetooth.service.ServiceCallback
import java.io.ByteArrayInputStream
import java.io.DataInputStream

/**
 * Runs the function button setting request and reports the resulting action to [actionSink].
 */
class PrintCommandHandler(
    listener: WeldevikCommandSender,
    private val actionSink: ServiceCallback
) : WeldevikTask(
    taskType = 0x12,
    listener = listener
) {
    /**
     * Passed as the first argument of the DataCommand sent from notifyListener; it is public, so
     * callers can read it.
     */
    val mode: Int = 3

    /**
     * State codes; notifyListener passes them through StateMapper.ordinal, and the invalid-service
     * message in onResponse prints their names.
     */
    private val FUNCTION_BUTTON_SETTING_API: Int = 1
    private val COMPLETED: Int = 2

    /**
     * Starts as NO_ACTION and is overwritten only on the accepted-service path of onResponse;
     * notifyListener hands it to actionSink only when status is OK.
     */
    private var pendingAction: FunctionButtonSetting = FunctionButtonSetting.NO_ACTION
    /**
     * The setting sent with the command; it is never reassigned.
     */
    private val initialAction: FunctionButtonSetting = FunctionButtonSetting.RE_PRINT

    /**
     * Reset by start and set to COMPLETED by setResult and by every path of onResponse, before
     * notifyListener runs.
     */
    private var state: Int = FUNCTION_BUTTON_SETTING_API

    /**
     * Marks the task completed before the base class records the result, so the notifyListener
     * call that follows sees the completed state.
     */
    override fun setResult(status: PrinterStatus, weldevikError: WeldevikError?, message: String?) {
        state = COMPLETED
        super.setResult(status, weldevikError, message)
    }

    /**
     * Fails at once with CONNECTION_LOSE and no error code; there is no retry.
     */
    override fun onConnectionLost() {
        setResult(PrinterStatus.CONNECTION_LOSE, null, null)
        notifyListener()
    }

    /**
     * Same path as a lost connection, but with OPERATION_TIMEOUT.
     */
    override fun onTimeout() {
        setResult(PrinterStatus.OPERATION_TIMEOUT, null, null)
        notifyListener()
    }

    /**
     * Runs two checks over the same bytes: a header pass that works out the service number and
     * error code, then, for the accepted service only, a second pass that also keeps the payload.
     */
    override fun onResponse(result: ByteArray) {
        // Validate the response header
        var postStatus = PrinterStatus.OK
        var errorCode: WeldevikError = WeldevikError.UNKNOWN
        // Service ids are numbered from 2 on; 1 marks an unknown service id
        var parsedTargetSid: Int = 1
        val packetSize = result.size
        var messageResponse: String? = null

        // Anything shorter than 8 bytes is rejected before any read.
        if (packetSize < 8) {
            postStatus = PrinterStatus.INVALID_RESPONSE
            messageResponse = "Response packet size should be >= 8"
        } else if ((ChecksumUtil.byteSum(result) and 0xff) != 255) {
            postStatus = PrinterStatus.INVALID_CHECKSUM
            messageResponse = "Checksum validation failed"
        }

        if (postStatus == PrinterStatus.OK) {
            val inputByteStream = ByteArrayInputStream(result)
            val inputStream = DataInputStream(inputByteStream)
            val sizeBytes = ByteArray(2)
            // The first two bytes go to PacketParser.readSize together with the stream, so the
            // size is read from the front of the packet.
            inputStream.read(sizeBytes, 0, 2)
            val size = PacketParser.readSize(sizeBytes, ParserConfig.DEFAULT, inputStream)
            // The status is marked invalid, but parsing goes on; an unknown service id below
            // replaces this message.
            if (size > packetSize) {
                postStatus = PrinterStatus.INVALID_RESPONSE
                messageResponse = "Response size field exceeds packet size"
            }
            val funcCode = inputStream.readUnsignedByte()
            val sid = inputStream.readUnsignedByte()
            // Maps (function code, sid) to a service number: for example, 0x10 and 0x81 give 15,
            // and 0x82 and 0x30 give 51 even though that entry sits before the 0x20 one. Any pair
            // that is not listed gives 1.
            parsedTargetSid = when (funcCode) {
                0x00 -> when (sid) {
                    0x00 -> 2
                    0x01 -> 3
                    0x02 -> 4
                    0x10 -> 5
                    else -> 1
                }
                0x01 -> when (sid) {
                    0x00 -> 6
                    0x01 -> 7
                    0x02 -> 8
                    0x03 -> 9
                    else -> 1
                }
                0x10 -> when (sid) {
                    0x00 -> 10
                    0x01 -> 11
                    0x02 -> 12
                    0x03 -> 13
                    0x80 -> 14
                    0x81 -> 15
                    else -> 1
                }
                0x20 -> when (sid) {
                    0x00 -> 16
                    0x01 -> 17
                    0x02 -> 18
                    0x03 -> 19
                    0x10 -> 20
                    0x80 -> 21
                    0x81 -> 22
                    else -> 1
                }
                0x30 -> when (sid) {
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
                0x80 -> when (sid) {
                    0x00 -> 33
                    0x01 -> 34
                    else -> 1
                }
                0x81 -> when (sid) {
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
                0x82 -> when (sid) {
                    0x00 -> 44
                    0x01 -> 45
                    0x02 -> 46
                    0x10 -> 47
                    0x30 -> 51
                    0x20 -> 48
                    0x21 -> 49
                    0x22 -> 50
                    else -> 1
                }
                0x83 -> when (sid) {
                    0x00 -> 52
                    0x01 -> 53
                    0x02 -> 54
                    0x03 -> 55
                    0x04 -> 56
                    else -> 1
                }
                0x84 -> when (sid) {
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

            // The message joins the function code and sid through PacketParser.concat, using ' '
            // as the last argument.
            if (parsedTargetSid == 1) {
                postStatus = PrinterStatus.INVALID_RESPONSE
                messageResponse = PacketParser.concat("Unknown service id ", funcCode, sid, ' ')
            }

            // The error byte is read only when the size and service checks both passed.
            if (postStatus == PrinterStatus.OK) {
                val errorCodeByte = inputStream.readUnsignedByte()
                // Unlisted error bytes map to UNKNOWN, and any result other than OK turns the
                // status into WELDEVIK_ERROR.
                errorCode = when (errorCodeByte) {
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
                // Any decoded code other than OK, UNKNOWN included, turns the status into
                // WELDEVIK_ERROR.
                if (errorCode != WeldevikError.OK) {
                    postStatus = PrinterStatus.WELDEVIK_ERROR
                    messageResponse = "Weldevik result code not ok $errorCode"
                }
                // Skips the bytes counted by size beyond 8 and then reads one more byte without
                // checking it; for example, a size of 12 skips 4 bytes.
                if (size > 8) inputStream.read(ByteArray(size - 8), 0, size - 8)
                inputStream.readByte()
            }
        }

        if (postStatus == PrinterStatus.OK) {
            // A valid reply is accepted only when the service number's StateMapper ordinal is
            // 0x1C; any other known service is reported as INVALID_RESPONSE, naming the current
            // state and ServiceNames' command name.
            val lastSid = StateMapper.ordinal(parsedTargetSid)
            if (lastSid != 0x1C) {
                messageResponse = "Current state: ${
                    when (state) {
                        FUNCTION_BUTTON_SETTING_API -> "FUNCTION_BUTTON_SETTING_API"
                        COMPLETED -> "COMPLETED"
                        else -> "null"
                    }
                } received sid: ${ServiceNames.getCommandNameOrNull(parsedTargetSid)}"
                postStatus = PrinterStatus.INVALID_RESPONSE
                state = COMPLETED
                // Calls the base setResult directly, with no error code, because state was set to
                // COMPLETED on the line above.
                super.setResult(postStatus, null, messageResponse)
            } else {
                // Validate the packet again and keep its payload, which holds the action
                val validResultPacket = run {
                    var status = PrinterStatus.OK
                    if (result.size < 8) {
                        status = PrinterStatus.INVALID_RESPONSE
                    } else if ((ChecksumUtil.byteSum(result) and 0xff) != 255) {
                        status = PrinterStatus.INVALID_CHECKSUM
                    }
                    var model: ByteArrayInputStream? = null
                    if (status == PrinterStatus.OK) {
                        val inputByteStream = ByteArrayInputStream(result)
                        val inputStream = DataInputStream(inputByteStream)
                        val sizeBytes = ByteArray(2)
                        inputStream.read(sizeBytes, 0, 2)
                        val size = PacketParser.readSize(sizeBytes, ParserConfig.DEFAULT, inputStream)
                        if (size > result.size) status = PrinterStatus.INVALID_RESPONSE
                        val funcCode = inputStream.readUnsignedByte()
                        val sid = inputStream.readUnsignedByte()

                        // These sid sets must stay in step with the mapping table above; if a pair
                        // is added there but not here, replies for that pair become RESERVED.
                        val ok = when (funcCode) {
                            0x00 -> sid in listOf(0x00,0x01,0x02,0x10)
                            0x01 -> sid in 0x00..0x03
                            0x10 -> sid in listOf(0x00,0x01,0x02,0x03,0x80,0x81)
                            0x20 -> sid in listOf(0x00,0x01,0x02,0x03,0x10,0x80,0x81)
                            0x30 -> sid in listOf(0x00,0x01,0x02,0x03,0x04,0x06,0x08,0x10,0x80,0x81)
                            0x80 -> sid in listOf(0x00,0x01)
                            0x81 -> sid in 0x00..0x08
                            0x82 -> sid in listOf(0x00,0x01,0x02,0x10,0x30,0x20,0x21,0x22)
                            0x83 -> sid in 0x00..0x04
                            0x84 -> sid in 0x00..0x08
                            else -> false
                        }
                        if (!ok) status = PrinterStatus.INVALID_RESPONSE

                        if (status == PrinterStatus.OK) {
                            val errorCodeByte = inputStream.readUnsignedByte()
                            errorCode = when (errorCodeByte) {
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
                                status = PrinterStatus.WELDEVIK_ERROR
                                errorCode.toString()
                            }
                            // A payload exists only when size is above 8; with a size of 9 it
                            // holds one byte, the action byte.
                            if (size > 8) {
                                val payload = ByteArray(size - 8)
                                inputStream.read(payload, 0, size - 8)
                                model = ByteArrayInputStream(payload)
                            }
                            inputStream.readByte()
                        }
                    }

                    // This pass also rejects an 8-byte packet, which the first pass allowed, so
                    // such a reply yields RESERVED.
                    val res: PrinterStatus = if (result.size < 9) {
                        PrinterStatus.INVALID_RESPONSE
                    } else status
                    res to model
                }

                val (vr, modelStream) = validResultPacket
                // The first payload byte decides the action: 0x00 gives NO_ACTION, 0x01 gives
                // RE_PRINT and any other value gives RESERVED. A failed second pass or a missing
                // payload also gives RESERVED.
                val action = if (vr == PrinterStatus.OK && modelStream != null) {
                    val ds = DataInputStream(modelStream)
                    when (ds.readByte()) {
                        0x00.toByte() -> FunctionButtonSetting.NO_ACTION
                        0x01.toByte() -> FunctionButtonSetting.RE_PRINT
                        else -> FunctionButtonSetting.RESERVED
                    }
                } else FunctionButtonSetting.RESERVED

                // setResult is not called here, so status stays at the OK set by start and the
                // action reaches actionSink.
                pendingAction = action
                state = COMPLETED
            }
        } else {
            // Invalid response: report it and complete
            state = COMPLETED
            // errorCode is still UNKNOWN for length, checksum, size or service failures; it holds
            // the decoded code only when the printer's error byte was read.
            super.setResult(postStatus, errorCode, messageResponse)
        }

        // Runs on every path above, after state has been set to COMPLETED.
        notifyListener()
    }

    /**
     * The base start runs first; status and state are reset after it, and only then is
     * notifyListener called, which sends the command.
     */
    override fun start() {
        super.start()
        status = PrinterStatus.OK
        state = FUNCTION_BUTTON_SETTING_API
        notifyListener()
    }

    /**
     * Also called by onConnectionLost and onTimeout after setResult, so it must not be called
     * before start has set up the listener.
     */
    fun notifyListener() {
        when (StateMapper.ordinal(state)) {
            0x00 -> { // API state → send control command
                // Sends the request carrying mode and initialAction; the reply returns through
                // onResponse.
                listener.sendCommand(DataCommand(mode, initialAction))
            }
            0x01 -> { // COMPLETED
                // The action is delivered only on success, but completion is reported in every
                // case, with the status and errorCode held by the base task.
                if (status == PrinterStatus.OK) {
                    actionSink.onModel(pendingAction)
                }
                listener.onComplete(status, errorCode)
            }
        }
    }
}
