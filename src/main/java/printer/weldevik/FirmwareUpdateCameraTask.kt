/*
 * Runs a firmware update on a connected device as a step machine kept in curStep. start() resets
 * the step and calls processState(), which sends the single command for the current step and
 * returns. Each reply arrives in onResponse(), which checks the frame (length of at least 8, byte
 * sum ending in 255, a known service type and subtype pair, result code OK), moves curStep on or
 * records a failure through setResult(), and then calls processState() again. The firmware goes
 * out in blockSize chunks, padded with zeros, with progress reported to the ui listener.
 * Connection loss, timeouts and cancellation finish through the same setResult() and
 * processState() path.
 */
package printer.weldevik

import app.bluetooth.BtCommandBase
import app.bluetooth.WeldevikCommandSender
import app.bluetooth.PrinterStatus
import app.callbacks2.DeferredUiUpdate
import app.camera.net.ClientInfo
import app.collections.ByteListUtils
import app.collections.ChecksumUtil
import app.data.InfoPacket
import app.device.connection.ArrowClickListener
import app.printer.WeldevikInfo
import app.printer.command.DataCommand
import app.printer.command.SessionStartCommand
import app.printer.command.SetModeRequest
import app.ar.tools.StateMapper
import app.text.ParserConfig
import packet.ServicePacket
import app.weldevik.WeldevikError
import app.util.PacketParser
import app.timeout.TimeoutRunnable
import app.logging.Logger2
import app.ranges.IndexRange
import android.app.Activity
import android.os.Handler
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import kotlin.jvm.internal.Ref

/**
 * Holds the image, session id and device and client info needed for the update, plus the ui
 * listener for progress and UI callbacks, and uses the inherited weldevikCommandSender for every
 * command and for the final onComplete report.
 */
internal class FirmwareUpdateCameraTask(
    private val firmwareData: ByteArray,
    private val sessionId: Int,
    private val weldevikInfo: WeldevikInfo,
    private val weldevikClientInfo: ClientInfo,
    ui: ArrowClickListener,
    listner: WeldevikCommandSender
) : WeldevikTask(12, listner) {
    /**
     * Chunk length in bytes taken from the reply handled in the index-15 branch of onResponse. It
     * stays 0 until that reply arrives, so the block-sending step depends on that reply coming
     * first.
     */
    private var blockSize = 0
    /**
     * Number of blocks already handed to the sender. blockCount * blockSize is both the byte
     * offset of the next block and the amount of the image counted as sent.
     */
    private var blockCount = 0
    /**
     * Set by the first processState() call that finds isEnabled true. The next such call reports
     * CANCELLED instead of sending the stop packet again.
     */
    private var cancelled = false
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this task
     * and throws if that thread has none. The task only uses it to remove commandRunnable.
     */
    val handler = Handler()
    val ui: ArrowClickListener
    /**
     * Set with waitCount in the index-20 reply branch to the device-reported wait in milliseconds,
     * at least 1000, just before commandRunnable runs.
     */
    var waitTimeMs = 0
    var waitCount = 0
    /**
     * Current position in the step machine. It starts at 1, is reset to 1 by start(), and becomes
     * 12 whenever setResult() runs. onResponse sometimes writes 11 right after setResult() and so
     * replaces that 12.
     */
    private var curStep = 1
    /**
     * Built with this task and the value 24. setResult() and the step-9 reply path remove it from
     * handler, and the index-20 reply branch calls run() on it directly.
     */
    private val commandRunnable = TimeoutRunnable(this, 24)
    /**
     * Every failure and the timeout path come through here. Forcing curStep to 12 and removing the
     * pending commandRunnable happen before the superclass stores the result, so a following
     * processState() acts on the final step and no queued timeout fires later.
     */
    override fun setResult(printerStatus: PrinterStatus, weldevikError: WeldevikError?, str: String?) {
        curStep = 12
        handler.removeCallbacks(commandRunnable)
        super.setResult(printerStatus, weldevikError, str)
    }

    /**
     * Records CONNECTION_LOSE and then drives processState() so the step machine acts on the step
     * that setResult() just forced.
     */
    override fun onConnectionLost() {
        setResult(PrinterStatus.CONNECTION_LOSE, null, null)
        processState()
    }

    /**
     * Same path as onConnectionLost, with OPERATION_TIMEOUT recorded as the result.
     */
    override fun onTimeout() {
        setResult(PrinterStatus.OPERATION_TIMEOUT, null, null)
        processState()
    }

    /**
     * Checks one raw reply frame, maps its service type and subtype to a service number i3, and
     * branches on StateMapper.toIndex(i3) to update curStep, blockSize or the UI. It always ends
     * by calling processState(). status holds the device result code, starting at UNKNOWN, and str
     * holds the message passed to setResult().
     */
    override fun onResponse(commandResult: ByteArray) {
        var status: WeldevikError = WeldevikError.UNKNOWN
        var str: String? = null
        var status3: PrinterStatus
        // Frames shorter than 8 bytes are rejected before any reading. The parse below reads at
        // least 8 fixed bytes, so this check keeps it inside the array.
        if (commandResult.size < 8) {
            status3 = PrinterStatus.INVALID_RESPONSE
            str = "Response packet size should be >= 8"
        } else if (ChecksumUtil.sum(commandResult) and 0xFF == 255) {
            status3 = PrinterStatus.OK
        } else {
            status3 = PrinterStatus.INVALID_CHECKSUM
            str = "Checksum validation failed"
        }
        // Local aliases for the results that the device-status checks in the index-3 branch
        // compare against by identity.
        val printerBusy = WeldevikError.PRINTER_BUSY
        val lowPowerError = WeldevikError.LOW_POWER_ERROR
        val serviceTypeCameraNoPaperError = WeldevikError.CAMERA_NO_PAPER_ERROR
        val okResult = WeldevikError.OK
        // Service id of the response; 1 means the service id is unknown
        val i3: Int
        val status2: WeldevikError
        if (status3 == PrinterStatus.OK) {
            // A fresh stream over the whole frame. Reads go in order: header, length, service
            // type, subtype, result code, payload, and one trailing byte.
            val responseDataInputStream = DataInputStream(ByteArrayInputStream(commandResult))
            val responseArray = ByteArray(2)
            // The first two bytes are read into a buffer and passed to PacketParser with the
            // stream, so the length comes back with the stream positioned after it.
            responseDataInputStream.read(responseArray, 0, 2)
            val responseSize = PacketParser.readPacketLength(responseArray, ParserConfig.DEFAULT, responseDataInputStream)
            val serviceType = responseDataInputStream.readUnsignedByte()
            val serviceSubtype = responseDataInputStream.readUnsignedByte()
            // Each known type and subtype pair gets its own number from 2 to 65, numbered in order
            // of type and then subtype. For example, type 16 with subtype 129 gives 15, and type
            // 130 with subtype 48 gives 51. Any other pair gives 1.
            i3 = when (serviceType) {
                0 -> when (serviceSubtype) {
                    0 -> 2
                    1 -> 3
                    2 -> 4
                    16 -> 5
                    else -> 1
                }
                1 -> when (serviceSubtype) {
                    0 -> 6
                    1 -> 7
                    2 -> 8
                    3 -> 9
                    else -> 1
                }
                16 -> when (serviceSubtype) {
                    0 -> 10
                    1 -> 11
                    2 -> 12
                    3 -> 13
                    128 -> 14
                    129 -> 15
                    else -> 1
                }
                32 -> when (serviceSubtype) {
                    0 -> 16
                    1 -> 17
                    2 -> 18
                    3 -> 19
                    16 -> 20
                    128 -> 21
                    129 -> 22
                    else -> 1
                }
                48 -> when (serviceSubtype) {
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
                128 -> when (serviceSubtype) {
                    0 -> 33
                    1 -> 34
                    else -> 1
                }
                129 -> when (serviceSubtype) {
                    0 -> 35
                    1 -> 36
                    2 -> 37
                    3 -> 38
                    4 -> 39
                    5 -> 40
                    6 -> 41
                    7 -> 42
                    8 -> 43
                    else -> 1
                }
                130 -> when (serviceSubtype) {
                    0 -> 44
                    1 -> 45
                    2 -> 46
                    16 -> 47
                    48 -> 51
                    32 -> 48
                    33 -> 49
                    34 -> 50
                    else -> 1
                }
                131 -> when (serviceSubtype) {
                    0 -> 52
                    1 -> 53
                    2 -> 54
                    3 -> 55
                    4 -> 56
                    else -> 1
                }
                132 -> when (serviceSubtype) {
                    0 -> 57
                    1 -> 58
                    2 -> 59
                    3 -> 60
                    4 -> 61
                    5 -> 62
                    6 -> 63
                    7 -> 64
                    8 -> 65
                    else -> 1
                }
                else -> 1
            }
            // An unknown pair makes the reply invalid, so the result code and payload are not
            // read.
            if (i3 == 1) {
                str = "Unknown service id " + serviceType + ' ' + serviceSubtype
                status3 = PrinterStatus.INVALID_RESPONSE
            }
            if (status3 == PrinterStatus.OK) {
                // The single byte after the subtype is the device result code. Values not in this
                // table leave status at UNKNOWN.
                val errorCode = responseDataInputStream.readUnsignedByte()
                status2 = when (errorCode) {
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
                    else -> status
                }
                // Any code other than OK turns the whole reply into WELDEVIK_ERROR, even when the
                // frame itself is well formed.
                if (status2 != WeldevikError.OK) {
                    str = "Weldevik result code not ok $status2"
                    status3 = PrinterStatus.WELDEVIK_ERROR
                }
                // The payload is responseSize minus 8 bytes. It is read here only to move the
                // stream forward and is then dropped, which is why the later branches parse the
                // frame again to reach it.
                if (responseSize > 8) {
                    val byte = ByteArray(responseSize - 8)
                    responseDataInputStream.read(byte, 0, byte.size)
                }
                // The final frame byte is consumed without being checked against anything.
                responseDataInputStream.readByte()
            } else {
                // With an unknown service pair, status2 keeps the UNKNOWN default for the error
                // report below.
                status2 = status
            }
        } else {
            // A frame that failed the length or checksum check is treated as having an unknown
            // service, so the branch selection below is skipped.
            i3 = 1
            status2 = status
        }
        // Only a fully valid reply with an OK result code reaches the branches. Anything else ends
        // the task below with WELDEVIK_ERROR.
        if (status3 == PrinterStatus.OK) {
            // The branch comes from the service of the reply, not from curStep. Inside a branch,
            // curStep decides how an information reply is judged.
            when (StateMapper.toIndex(i3)) {
                3 -> {
                    // InfoPacket parses the same frame again and reports its own result, type and
                    // status fields.
                    val infoPacket = InfoPacket(commandResult)
                    if (infoPacket.result === PrinterStatus.OK) {
                        if (infoPacket.infoType == 2) {
                            // The low three bits of the battery state must equal 3 for the update
                            // to continue. For example, a state of 0x0B gives 3 and moves to step
                            // 3, while 0x04 gives 4 and fails with LOW_POWER_ERROR.
                            if (infoPacket.batteryStatus!!.state and 7 != 3) {
                                setResult(PrinterStatus.WELDEVIK_ERROR, lowPowerError, null)
                            } else {
                                curStep = 3
                            }
                        } else if (infoPacket.infoType == 3) {
                            // For a device-status reply, the result is judged differently
                            // depending on which step asked for it: 3, 7 or 9.
                            val printerStatus2 = infoPacket.deviceStatus!!
                            val allStatus = printerStatus2.getPrinterStatus(false)
                            // This local copy shadows the field, so the assignments below have to
                            // write through this.curStep.
                            val curStep = curStep
                            // At step 3, only OK or CAMERA_NO_PAPER_ERROR lets the update move to
                            // step 4.
                            if (curStep == 3) {
                                if (allStatus !== okResult && allStatus !== serviceTypeCameraNoPaperError) {
                                    setResult(PrinterStatus.WELDEVIK_ERROR, allStatus, null)
                                } else {
                                    this.curStep = 4
                                }
                            } else if (curStep == 7) {
                                if (allStatus !== okResult && allStatus !== serviceTypeCameraNoPaperError) {
                                    setResult(PrinterStatus.WELDEVIK_ERROR, allStatus, null)
                                    this.curStep = 11
                                } else {
                                    this.curStep = 8
                                }
                            } else if (curStep == 9) {
                                // Step 9 uses getPrinterStatus(true) and also accepts
                                // PRINTER_BUSY, so a device that is still working does not count
                                // as a failure.
                                val printerStatus3 = printerStatus2.getPrinterStatus(true)
                                if (printerStatus3 !== okResult && printerStatus3 !== serviceTypeCameraNoPaperError && printerStatus3 !== printerBusy) {
                                    setResult(PrinterStatus.WELDEVIK_ERROR, printerStatus3, null)
                                    this.curStep = 11
                                } else if (printerStatus2.jobState != 4) {
                                    this.curStep = 10
                                    BtCommandBase.responseTimeoutMs = 15000L
                                    handler.removeCallbacks(commandRunnable)
                                } else {
                                    // A jobState of 4 blocks this thread for one second and leaves
                                    // curStep at 9. The processState() call at the end then sends
                                    // the same status query again, which makes this a polling
                                    // loop.
                                    Thread.sleep(1000L)
                                }
                            } else {
                                // A device-status reply that arrives at any other step is treated
                                // as an error, and the step is set to 11.
                                setResult(PrinterStatus.WELDEVIK_ERROR, allStatus, null)
                                this.curStep = 11
                            }
                        }
                    } else {
                        // When InfoPacket reports its own parse failure, its error and message are
                        // passed on unchanged. An info type other than 2 or 3 changes nothing, so
                        // the same step is sent again.
                        setResult(PrinterStatus.WELDEVIK_ERROR, infoPacket.error as WeldevikError?, infoPacket.message)
                    }
                }
                5 -> {
                    // This reply ends the machine in the same way setResult() would, but without
                    // recording a new result.
                    curStep = 12
                }
                // Parses the frame again to reach its payload, whose first four bytes give the
                // block size. This is the reply that makes the block-sending loop possible.
                15 -> {
                    var str2: String?
                    var status4: PrinterStatus = PrinterStatus.INVALID_CHECKSUM
                    // These are the same length and checksum checks as at the top of onResponse,
                    // with the messages kept in str2 for the failure report.
                    if (commandResult.size < 8) {
                        status4 = PrinterStatus.INVALID_RESPONSE
                        str2 = "Response packet size should be >= 8"
                    } else if (ChecksumUtil.sum(commandResult) and 255 == 255) {
                        status4 = PrinterStatus.OK
                        str2 = null
                    } else {
                        str2 = "Checksum validation failed"
                    }
                    // Stays null unless the frame declares more than 8 bytes, that is, unless it
                    // has a payload.
                    var bArr2: ByteArray? = null
                    if (status4 == PrinterStatus.OK) {
                        val dataInputStream = DataInputStream(ByteArrayInputStream(commandResult))
                        val byteArray = ByteArray(2)
                        dataInputStream.read(byteArray, 0, 2)
                        val responseSize2 = PacketParser.readPacketLength(byteArray, ParserConfig.DEFAULT, dataInputStream)
                        val serviceType = dataInputStream.readUnsignedByte()
                        val serviceSubtype = dataInputStream.readUnsignedByte()
                        // The same set of known type and subtype pairs as the i3 table above,
                        // checked here as membership only.
                        if (when (serviceType) {
                                0 -> setOf(0, 1, 2, 16).contains(serviceSubtype)
                                1 -> setOf(0, 1, 2, 3).contains(serviceSubtype)
                                16 -> setOf(
                                    0,
                                    1,
                                    2,
                                    3,
                                    128,
                                    129
                                ).contains(serviceSubtype)
                                32 -> setOf(
                                    0,
                                    1,
                                    2,
                                    3,
                                    16,
                                    128,
                                    129
                                ).contains(serviceSubtype)
                                48 -> setOf(
                                    0,
                                    1,
                                    2,
                                    3,
                                    4,
                                    6,
                                    8,
                                    16,
                                    128,
                                    129
                                ).contains(serviceSubtype)
                                128 -> setOf(0, 1).contains(serviceSubtype)
                                129 -> (0..8).contains(serviceSubtype)
                                130 -> setOf(
                                    0,
                                    1,
                                    2,
                                    16,
                                    32,
                                    33,
                                    34,
                                    48
                                ).contains(serviceSubtype)
                                131 -> (0..4).contains(serviceSubtype)
                                132 -> (0..8).contains(serviceSubtype)
                                else -> false
                            }
                        ) {
                            // This branch's result code overwrites the shared status local, which
                            // is then passed to setResult() on failure.
                            val errorCode: Int = dataInputStream.readUnsignedByte()
                            status = when (errorCode) {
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
                            if (status != WeldevikError.OK) {
                                str2 = "Weldevik result code not ok $status"
                                status4 = PrinterStatus.WELDEVIK_ERROR
                            }
                            // The payload bytes are kept this time, because the block size is read
                            // from them.
                            if (responseSize2 > 8) {
                                bArr2 = ByteArray(responseSize2 - 8)
                                dataInputStream.read(bArr2, 0, bArr2.size)
                            }
                            // The trailing byte is consumed and not used.
                            dataInputStream.readByte()
                        } else {
                            str2 = "Unknown service id " + serviceType + ' ' + serviceSubtype
                            status4 = PrinterStatus.INVALID_RESPONSE
                        }
                    }
                    // DataInputStream.readInt is big-endian. For example, payload bytes 00 00 02
                    // 00 give a block size of 512.
                    val chunkSize: Int? = if (status4 == PrinterStatus.OK) {
                        DataInputStream(ByteArrayInputStream(bArr2!!)).readInt()
                    } else {
                        null
                    }
                    // A valid size is stored and the step becomes 5. Any failure records
                    // WELDEVIK_ERROR with the parsed status and message, and the step becomes 11.
                    if (status4 == PrinterStatus.OK && chunkSize != null) {
                        blockSize = chunkSize
                        curStep = 5
                    } else {
                        setResult(PrinterStatus.WELDEVIK_ERROR, status, str2)
                        curStep = 11
                    }
                }
                // The same validation and payload read as the block-size reply, but the four-byte
                // value read from the payload is not stored. The result only decides between step
                // 5 and failure.
                16 -> {
                    var str3: String?
                    var status5: PrinterStatus = PrinterStatus.INVALID_CHECKSUM
                    if (commandResult.size < 8) {
                        status5 = PrinterStatus.INVALID_RESPONSE
                        str3 = "Response packet size should be >= 8"
                    } else if (ChecksumUtil.sum(commandResult) and 255 == 255) {
                        status5 = PrinterStatus.OK
                        str3 = null
                    } else {
                        str3 = "Checksum validation failed"
                    }
                    var bArr3: ByteArray? = null
                    if (status5 == PrinterStatus.OK) {
                        val dataInputStream2 = DataInputStream(ByteArrayInputStream(commandResult))
                        val byteArray2 = ByteArray(2)
                        dataInputStream2.read(byteArray2, 0, 2)
                        val responseSize3 = PacketParser.readPacketLength(
                            byteArray2,
                            ParserConfig.DEFAULT,
                            dataInputStream2
                        )
                        val serviceType = dataInputStream2.readUnsignedByte()
                        val serviceSubtype = dataInputStream2.readUnsignedByte()
                        if (when (serviceType) {
                                0 -> setOf(0, 1, 2, 16).contains(serviceSubtype)
                                1 -> setOf(0, 1, 2, 3).contains(serviceSubtype)
                                16 -> setOf(
                                    0,
                                    1,
                                    2,
                                    3,
                                    128,
                                    129
                                ).contains(serviceSubtype)
                                32 -> setOf(
                                    0,
                                    1,
                                    2,
                                    3,
                                    16,
                                    128,
                                    129
                                ).contains(serviceSubtype)
                                48 -> setOf(
                                    0,
                                    1,
                                    2,
                                    3,
                                    4,
                                    6,
                                    8,
                                    16,
                                    128,
                                    129
                                ).contains(serviceSubtype)
                                128 -> setOf(0, 1).contains(serviceSubtype)
                                129 -> (0..8).contains(serviceSubtype)
                                130 -> setOf(
                                    0,
                                    1,
                                    2,
                                    16,
                                    32,
                                    33,
                                    34,
                                    48
                                ).contains(serviceSubtype)
                                131 -> (0..4).contains(serviceSubtype)
                                132 -> (0..8).contains(serviceSubtype)
                                else -> false
                            }
                        ) {
                            val errorCode: Int = dataInputStream2.readUnsignedByte()
                            status = when (errorCode) {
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
                            if (status != WeldevikError.OK) {
                                str3 = "Weldevik result code not ok $status"
                                status5 = PrinterStatus.WELDEVIK_ERROR
                            }
                            if (responseSize3 > 8) {
                                bArr3 = ByteArray(responseSize3 - 8)
                                dataInputStream2.read(bArr3, 0, bArr3.size)
                            }
                            dataInputStream2.readByte()
                        } else {
                            str3 = "Unknown service id " + serviceType + ' ' + serviceSubtype
                            status5 = PrinterStatus.INVALID_RESPONSE
                        }
                    }
                    // The value is read and discarded, so this branch never changes blockSize.
                    if (status5 == PrinterStatus.OK) {
                        DataInputStream(ByteArrayInputStream(bArr3!!)).readInt()
                    }
                    // Success moves the step to 5. Failure records the parsed status and message,
                    // and the step becomes 11.
                    if (status5 == PrinterStatus.OK) {
                        curStep = 5
                    } else {
                        setResult(PrinterStatus.WELDEVIK_ERROR, status, str3)
                        curStep = 11
                    }
                }
                17 -> {
                    // This reply needs no checks beyond the common ones, and it moves the machine
                    // to step 7.
                    curStep = 7
                }
                // Parses the frame again so the first payload byte can be read as the device's
                // wait time in seconds. That value sets the response timeout and starts the wait
                // for the job to finish.
                20 -> {
                    var str4: String?
                    var status6: PrinterStatus = PrinterStatus.INVALID_CHECKSUM
                    if (commandResult.size < 8) {
                        status6 = PrinterStatus.INVALID_RESPONSE
                        str4 = "Response packet size should be >= 8"
                    } else if (ChecksumUtil.sum(commandResult) and 255 == 255) {
                        status6 = PrinterStatus.OK
                        str4 = null
                    } else {
                        str4 = "Checksum validation failed"
                    }
                    var bArr4: ByteArray? = null
                    if (status6 == PrinterStatus.OK) {
                        val dataInputStream3 = DataInputStream(ByteArrayInputStream(commandResult))
                        val byteArray3 = ByteArray(2)
                        dataInputStream3.read(byteArray3, 0, 2)
                        val responseSize4 = PacketParser.readPacketLength(
                            byteArray3,
                            ParserConfig.DEFAULT,
                            dataInputStream3
                        )
                        val serviceType = dataInputStream3.readUnsignedByte()
                        val serviceSubtype = dataInputStream3.readUnsignedByte()
                        if (when (serviceType) {
                                0 -> setOf(0, 1, 2, 16).contains(serviceSubtype)
                                1 -> setOf(0, 1, 2, 3).contains(serviceSubtype)
                                16 -> setOf(
                                    0,
                                    1,
                                    2,
                                    3,
                                    128,
                                    129
                                ).contains(serviceSubtype)
                                32 -> setOf(
                                    0,
                                    1,
                                    2,
                                    3,
                                    16,
                                    128,
                                    129
                                ).contains(serviceSubtype)
                                48 -> setOf(
                                    0,
                                    1,
                                    2,
                                    3,
                                    4,
                                    6,
                                    8,
                                    16,
                                    128,
                                    129
                                ).contains(serviceSubtype)
                                128 -> setOf(0, 1).contains(serviceSubtype)
                                129 -> (0..8).contains(serviceSubtype)
                                130 -> setOf(
                                    0,
                                    1,
                                    2,
                                    16,
                                    32,
                                    33,
                                    34,
                                    48
                                ).contains(serviceSubtype)
                                131 -> (0..4).contains(serviceSubtype)
                                132 -> (0..8).contains(serviceSubtype)
                                else -> false
                            }
                        ) {
                            val errorCode: Int = dataInputStream3.readUnsignedByte()
                            status = when (errorCode) {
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
                            if (status != WeldevikError.OK) {
                                str4 = "Weldevik result code not ok $status"
                                status6 = PrinterStatus.WELDEVIK_ERROR
                            }
                            if (responseSize4 > 8) {
                                bArr4 = ByteArray(responseSize4 - 8)
                                dataInputStream3.read(bArr4, 0, bArr4.size)
                            }
                            dataInputStream3.readByte()
                        } else {
                            str4 = "Unknown service id " + serviceType + ' ' + serviceSubtype
                            status6 = PrinterStatus.INVALID_RESPONSE
                        }
                    }
                    // readByte is signed, so payload bytes from 0x80 to 0xFF come out as negative
                    // numbers.
                    val responseTime: Int? = if (status6 == PrinterStatus.OK) {
                        DataInputStream(ByteArrayInputStream(bArr4!!)).readByte().toInt()
                    } else {
                        null
                    }
                    if (status6 == PrinterStatus.OK) {
                        // The wait is at least one second. A reported 3 gives a 6000 ms response
                        // timeout and waitTimeMs 3000. A reported 0 or a negative value gives 2000
                        // ms and 1000 ms.
                        val maxTime = Math.max(1, responseTime!!)
                        BtCommandBase.responseTimeoutMs = (maxTime * 2000).toLong()
                        waitCount = 1
                        waitTimeMs = maxTime * 1000
                        // commandRunnable is run directly on this thread, not posted to handler,
                        // after waitCount and waitTimeMs have been set. The step then becomes 9,
                        // so the status polling starts.
                        commandRunnable.run()
                        curStep = 9
                    } else {
                        setResult(PrinterStatus.WELDEVIK_ERROR, status, str4)
                        curStep = 11
                    }
                }
                // Reads a two-byte and a one-byte value from the payload and hands them to the UI
                // on its own thread. It then ends the machine at step 12, whatever the reply said.
                21 -> {
                    var i7: PrinterStatus = PrinterStatus.INVALID_CHECKSUM
                    if (commandResult.size < 8) {
                        i7 = PrinterStatus.INVALID_RESPONSE
                    } else if (ChecksumUtil.sum(commandResult) and 255 == 255) {
                        i7 = PrinterStatus.OK
                    }
                    var bArr5: ByteArray? = null
                    if (i7 == PrinterStatus.OK) {
                        val dataInputStream4 = DataInputStream(ByteArrayInputStream(commandResult))
                        val byteArray4 = ByteArray(2)
                        dataInputStream4.read(byteArray4, 0, 2)
                        val responseSize5 = PacketParser.readPacketLength(
                            byteArray4,
                            ParserConfig.DEFAULT,
                            dataInputStream4
                        )
                        val serviceType = dataInputStream4.readUnsignedByte()
                        val serviceSubtype = dataInputStream4.readUnsignedByte()
                        if (when (serviceType) {
                                0 -> setOf(0, 1, 2, 16).contains(serviceSubtype)
                                1 -> setOf(0, 1, 2, 3).contains(serviceSubtype)
                                16 -> setOf(
                                    0,
                                    1,
                                    2,
                                    3,
                                    128,
                                    129
                                ).contains(serviceSubtype)
                                32 -> setOf(
                                    0,
                                    1,
                                    2,
                                    3,
                                    16,
                                    128,
                                    129
                                ).contains(serviceSubtype)
                                48 -> setOf(
                                    0,
                                    1,
                                    2,
                                    3,
                                    4,
                                    6,
                                    8,
                                    16,
                                    128,
                                    129
                                ).contains(serviceSubtype)
                                128 -> setOf(0, 1).contains(serviceSubtype)
                                129 -> (0..8).contains(serviceSubtype)
                                130 -> setOf(
                                    0,
                                    1,
                                    2,
                                    16,
                                    32,
                                    33,
                                    34,
                                    48
                                ).contains(serviceSubtype)
                                131 -> (0..4).contains(serviceSubtype)
                                132 -> (0..8).contains(serviceSubtype)
                                else -> false
                            }
                        ) {
                            val errorCode: Int = dataInputStream4.readUnsignedByte()
                            status = when (errorCode) {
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
                            // A non-OK result code only changes i7. No message is kept, because
                            // this branch never calls setResult().
                            if (status != WeldevikError.OK) {
                                status.toString()
                                i7 = PrinterStatus.WELDEVIK_ERROR
                            } else {
                                i7 = PrinterStatus.OK
                            }
                            if (responseSize5 > 8) {
                                bArr5 = ByteArray(responseSize5 - 8)
                                dataInputStream4.read(bArr5, 0, bArr5.size)
                            }
                            dataInputStream4.readByte()
                        } else {
                            i7 = PrinterStatus.INVALID_RESPONSE
                        }
                    }
                    // Both values stay 0 when the reply failed validation, and the UI update below
                    // is posted anyway with those zeros.
                    var j2: Short = 0
                    var b: Byte = 0
                    if (i7 == PrinterStatus.OK) {
                        DataInputStream(ByteArrayInputStream(bArr5!!)).let {
                            j2 = it.readShort()
                            b = it.readByte()
                        }
                    }
                    (ui.activity as Activity).runOnUiThread(DeferredUiUpdate(b.toInt(), j2.toInt(), 1, ui.callback as Ref.IntRef))
                    // The machine always finishes here after the UI update has been queued.
                    curStep = 12
                }
                else -> {
                    // A valid reply for a service this task does not handle is recorded as
                    // INVALID_RESPONSE, with the result code and any message.
                    setResult(PrinterStatus.INVALID_RESPONSE, status2, str)
                }
            }
        } else {
            // setResult() already sets curStep to 12. The assignment after it keeps the step final
            // even if the superclass changes it.
            setResult(PrinterStatus.WELDEVIK_ERROR, status2, str)
            curStep = 12
        }
        processState()
    }

    /**
     * The first call in the task's life. It resets to step 1, publishes this task through
     * ui.taskRef so the UI side can reach it, and sends the first command.
     */
    override fun start() {
        super.start()
        // Resetting here means a task that is started again begins from step 1, although
        // blockCount and blockSize keep their old values.
        curStep = 1
        Logger2.log("FirmwareUpdateCameraTask started")
        (ui.taskRef as Ref.ObjectRef<Any?>).element = this
        // Runs the first step right away. Every later step is driven by the replies in onResponse.
        processState()
    }

    /**
     * Builds service packet 6 with a one-byte payload of 0 and sends it. It is used for
     * cancellation and for the step-10 command.
     */
    private fun sendStopPacket() {
        val responseHandler = ServicePacket(6)
        val bs = ByteArrayOutputStream()
        val outputStream = DataOutputStream(bs)
        // DataOutputStream.writeByte writes the low 8 bits of its argument, so the payload is
        // exactly the single byte 0x00.
        outputStream.writeByte(0)
        outputStream.flush()
        responseHandler.payload = bs.toByteArray()
        weldevikCommandSender.sendCommand(responseHandler)
    }

    /**
     * Sends the command for the current step, or finishes the task. Each branch either sends one
     * command and returns to wait for onResponse, or changes curStep and calls itself again for
     * steps that need no reply.
     */
    private fun processState() {
        // While isEnabled is true the step machine is bypassed. The first such call sets cancelled
        // and sends the stop packet, and the next call, normally the reply to that packet, reports
        // CANCELLED through onComplete.
        if (isEnabled) {
            if (cancelled) {
                weldevikCommandSender.onComplete(PrinterStatus.CANCELLED, null)
            } else {
                cancelled = true
                sendStopPacket()
            }
            return
        }
        // Branches on the index that StateMapper.toIndex gives for curStep.
        when (StateMapper.toIndex(curStep)) {
            0 -> {
                // The support check runs locally, with no command sent. On failure, the inherited
                // status is set and the step goes straight to 12.
                val supportStatus = checkSupport(weldevikInfo, weldevikClientInfo)
                if (supportStatus == PrinterStatus.OK) {
                    curStep = 2
                } else {
                    status = supportStatus
                    curStep = 12
                }
                // The next step is run at once, because no device reply will drive it.
                processState()
                return
            }
            1 -> {
                // The reply to this request comes back through onResponse, which moves curStep on.
                weldevikCommandSender.sendCommand(SetModeRequest(2, 3))
                return
            }
            2 -> {
                sendStop()
                return
            }
            3 -> {
                // Announces the image size and session id before any blocks are sent. The matching
                // reply provides blockSize.
                weldevikCommandSender.sendCommand(
                    SessionStartCommand(firmwareData.size, sessionId)
                )
                // Progress restarts at 0 without waiting for the session reply.
                ui.updateProgress(0, false)
                return
            }
            4 -> {
                // The progress figure is taken before blockCount goes up, so it counts only the
                // blocks already sent, and it is capped at 99 until the final step. firmwareData
                // must not be empty, because its size is the divisor. For example, with 2000 bytes
                // and blockSize 512, after two blocks the figure is 1024*100/2000 = 51.
                val max = Math.min(99, blockCount * blockSize * 100 / firmwareData.size)
                // Once the bytes counted as sent reach the image size, the loop ends by moving to
                // step 6 with no command of its own.
                if (blockCount * blockSize >= firmwareData.size) {
                    curStep = 6
                    processState()
                } else {
                    // The slice runs from offset up to one less than the end, and the end is
                    // clamped to the image size. With 2000 bytes and blockSize 512, the fourth
                    // block covers 1536 to 1999, which is 464 bytes.
                    val offset = blockCount * blockSize
                    blockCount++
                    val blockData: MutableList<Byte> = ChecksumUtil.slice(
                        firmwareData,
                        IndexRange(
                            offset,
                            Math.min(blockCount * blockSize, firmwareData.size) - 1,
                            1
                        )
                    ).toMutableList()
                    // A short final block is padded with zero bytes up to blockSize. The 464-byte
                    // block above gets 48 zeros, so every DataCommand carries exactly blockSize
                    // bytes.
                    while (blockData.size < blockSize) {
                        blockData.add(0.toByte())
                    }
                    // The block index sent is blockCount - 1, because the counter was already
                    // incremented. The reply for this block comes back through onResponse and
                    // leads to the next call of this step.
                    weldevikCommandSender.sendCommand(
                        DataCommand(
                            blockCount - 1,
                            0,
                            ByteListUtils.toByteArray(blockData)
                        )
                    )
                }
                // Progress is reported after each block is sent, and also on the call that ends
                // the loop.
                ui.updateProgress(max, false)
                return
            }
            5 -> {
                // Progress shows 100 here, after the 99 cap used while the blocks were going out.
                ui.updateProgress(100, false)
                weldevikCommandSender.sendCommand(ServicePacket(18))
                return
            }
            6 -> {
                sendStop()
                return
            }
            7 -> {
                weldevikCommandSender.sendCommand(ServicePacket(21))
                return
            }
            8 -> {
                // Blocks the calling thread for one second before sendStop().
                Thread.sleep(1000)
                sendStop()
                return
            }
            9 -> {
                // The status query that onResponse polls while the step stays at 9.
                weldevikCommandSender.sendCommand(ServicePacket(22))
                return
            }
            10 -> {
                // The same stop packet that cancellation uses is sent as a normal step.
                sendStopPacket()
                return
            }
            11 -> {
                // The final report uses the inherited status and errorCode that earlier steps set
                // through setResult() or the support check.
                weldevikCommandSender.onComplete(status, errorCode)
                return
            }
            else -> {}
        }
    }

    /**
     * Stores the constructor's ui listener in the public field that start(), the progress updates
     * and the UI callback branch all read.
     */
    init {
        this.ui = ui
    }
}
