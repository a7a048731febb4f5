/*
 * Drives one image print as a state machine. start() registers the task with the session's
 * PrintController and calls processState(). processState() either sends a command and waits, or
 * moves on through advance(), depending on the current state. Each printer reply arrives in
 * onResponse(), which checks length and checksum, maps the service type and command to an index,
 * then updates state or records an error through setResult() before calling processState() again.
 * Along the way the task checks printer options, battery and firmware, may correct per-channel
 * color levels from head parameters, and uploads the image in zero-padded chunks while reporting
 * progress to the session.
 */
package printer.weldevik

import app.weldevik.WeldevikError as InstaxError
import app.logging.Logger2
import app.util.PacketParser
import app.ar.tools.StateMapper as Ordinals
import app.bluetooth.WeldevikCommandSender
import app.bluetooth.PrinterStatus
import app.camera.net.ClientInfo
import app.data.BinaryHeader
import app.data.InfoPacket
import app.dispatch.DispatchHolder
import app.imageeditor.ui.PrintController
import app.printer.WeldevikInfo
import app.printer.PrinterHead
import app.printer.command.DataCommand
import app.printer.command.SetColorRequest
import app.printer.command.SetModeRequest
import app.printer.command.StartPrintRequest
import app.text.ParserConfig
import com.bumptech.glide.e_2
import packet.ServicePacket
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.util.regex.Pattern

/**
 * Hands 5 and the listener to WeldevikTask. The listener sends every command from processState and
 * also receives the final onComplete call.
 */
class SendPrintImageTask(
    private val imageBytes: ByteArray,
    private val printMode: Int,
    private val printerInfo: WeldevikInfo,
    private val clientInfo: ClientInfo,
    private val session: DispatchHolder,
    listener: WeldevikCommandSender
) : WeldevikTask(5, listener) {

    /**
     * Set from imageBytes only when the start-print step runs. The reply handler for index 9 and
     * the upload step both throw NullPointerException if it is still null.
     */
    var imageData: ByteArray? = null
    /**
     * Bytes per chunk, taken from the first int of the payload handled under mapped index 9. It
     * stays 0 until then.
     */
    private var chunkSize = 0
    /**
     * Counts chunks already sliced, so chunk n covers bytes n*chunkSize up to (n+1)*chunkSize-1.
     */
    private var chunkIndex = 0
    internal var aborted = false
    /**
     * Head configuration parsed from the reply under mapped index 30. Only the color-correction
     * step reads it.
     */
    private var printerStatus: BinaryHeader? = null
    /**
     * Fixed at 1, so the extraFlagsB check that applies to quality 2 is never required.
     */
    private val quality = 1
    /**
     * The state to resume from after a NOW_PRINTING_ERROR. Only setResult writes it.
     */
    private var savedState = 14
    /**
     * processState passes this through Ordinals.ordinal before choosing a branch, so the raw
     * numbers set here and in onResponse need not equal the branch labels.
     */
    private var state = 1

    /**
     * Holds the outcome of parseChunk. The payload is null unless the packet length exceeds 8.
     */
    private class ChunkResult(
        val status: PrinterStatus,
        val error: InstaxError,
        val message: String?,
        val payload: ByteArray?
    )

    /**
     * A NOW_PRINTING_ERROR does not end the task. The current state is saved, and the task stored
     * by start() is reset to OK with no error and rerun from its saved state. Every other result
     * sets state 13. In both cases the base class records the result last.
     */
    override fun setResult(newStatus: PrinterStatus, error: InstaxError?, message: String?) {
        if (error != null && error == InstaxError.NOW_PRINTING_ERROR) {
            savedState = state
            // Resume the task registered with the controller from its saved state
            val controller = session.primary as PrintController
            // When this is the same object start() stored, task.savedState equals the state just
            // saved, so the step that was active reruns.
            val task = controller.colorPatternState as SendPrintImageTask
            task.errorCode = null
            task.status = PrinterStatus.OK
            task.state = task.savedState
            task.processState()
            // Runs after the rerun returns, so when task is this object any state chosen during
            // the rerun is replaced by 14.
            state = 14
        } else {
            state = 13
        }

        super.setResult(newStatus, error, message)
    }

    override fun onConnectionLost() {
        // A null error sends setResult down its state-13 branch before processState runs.
        setResult(PrinterStatus.CONNECTION_LOSE, null, null)
        processState()
    }

    override fun onTimeout() {
        setResult(PrinterStatus.OPERATION_TIMEOUT, null, null)
        processState()
    }

    /**
     * Decodes the frame header the same way parseChunk does, then branches on the mapped service
     * index. Every path ends in processState, so a reply either moves state on, records an error,
     * or leaves state unchanged and reruns the current step.
     */
    override fun onResponse(response: ByteArray) {
        val responseSize = response.size
        val hasMinSize = responseSize >= 8
        // The bytes of a valid packet sum up to 0xFF
        val checksum = response.sum()
        // Bytes are summed as signed values, which leaves the low 8 bits unchanged. For example,
        // 0x80 and 0x7F sum to -1, whose low byte is 0xFF, so that pair passes.
        val checksumValid = (checksum and 0xFF) == 255

        // Size is tested first, so a short packet reports INVALID_RESPONSE even when its checksum
        // also fails.
        val errCode = if (!hasMinSize) PrinterStatus.INVALID_RESPONSE
        else if (!checksumValid) PrinterStatus.INVALID_CHECKSUM
        else PrinterStatus.OK

        val msg = if (!hasMinSize) "Response packet size should be >= 8"
        else if (!checksumValid) "Checksum validation failed"
        else null

        // UNKNOWN remains for size, checksum and unknown-service failures, so setResult below
        // receives UNKNOWN in those cases.
        var weldevikError = InstaxError.UNKNOWN
        var errMsg = msg
        var errorStatus = errCode
        var serviceIndex = 1
        if (errCode == PrinterStatus.OK) {
            val dis = DataInputStream(ByteArrayInputStream(response))
            val versionHi = ByteArray(2)
            dis.read(versionHi, 0, 2)

            val packetLength = PacketParser.readPacketLength(versionHi, ParserConfig.charset, dis)

            val serviceType = dis.readUnsignedByte()
            val serviceCommand = dis.readUnsignedByte()

            // Index 1 marks a type and command pair that serviceIndexOf does not list.
            serviceIndex = serviceIndexOf(serviceType, serviceCommand)

            if (serviceIndex == 1) {
                errMsg = PacketParser.formatPair("Unknown service id ", serviceType, serviceCommand, ' ')
                errorStatus = PrinterStatus.INVALID_RESPONSE
            }

            if (errorStatus == PrinterStatus.OK) {
                // The byte after the service pair is the result code. Any value other than 0
                // becomes a WELDEVIK_ERROR.
                val resultOrdinal = dis.readUnsignedByte()
                weldevikError = resultErrorOf(resultOrdinal)
                if (weldevikError != InstaxError.OK) {
                    errMsg = PacketParser.concat("Weldevik result code not ok ", weldevikError)
                    errorStatus = PrinterStatus.WELDEVIK_ERROR
                }

                // The payload is skipped here, not kept. Branches that need it parse the whole
                // response again through InfoPacket, parseChunk or BinaryHeader.
                if (packetLength > 8) {
                    val payloadLen = packetLength - 8
                    val payload = ByteArray(payloadLen)
                    dis.read(payload, 0, payloadLen)
                }

                dis.readByte()
            }
        }

        if (errorStatus == PrinterStatus.OK) {
            // The branch uses Ordinals.ordinal of the index, not the raw index.
            when (Ordinals.ordinal(serviceIndex)) {
                3 -> {
                    val infoPacket = InfoPacket(response)
                    if (infoPacket.status == PrinterStatus.OK) {
                        // Info types other than 2 and 3 leave state as it was, so processState
                        // repeats the current step.
                        when (infoPacket.infoType) {
                            2 -> {
                                val battery = infoPacket.battery ?: throw NullPointerException()
                                // Only the low three bits count, and they must be 1, 2 or 3. Bits
                                // 0x0A give 2 and pass, while 0x08 gives 0 and ends with
                                // LOW_POWER_ERROR.
                                val level = battery.bits and 0x07
                                if (level != 0 && (level == 1 || level == 2 || level == 3)) {
                                    state = 5
                                } else {
                                    setResult(PrinterStatus.WELDEVIK_ERROR, InstaxError.LOW_POWER_ERROR, null)
                                }
                            }
                            3 -> {
                                val printerStatus = infoPacket.printerStatus ?: throw NullPointerException()
                                val error = printerStatus.getPrinterStatus(false)
                                if (error == InstaxError.OK) {
                                    state = 7
                                } else {
                                    setResult(PrinterStatus.WELDEVIK_ERROR, error, null)
                                }
                            }
                        }
                    } else {
                        setResult(PrinterStatus.WELDEVIK_ERROR, infoPacket.error, infoPacket.message)
                    }
                }
                9 -> {
                    // A missing payload throws NullPointerException. A chunk size of 0 makes the
                    // division below throw ArithmeticException.
                    val result = parseChunk(response)
                    if (result.status == PrinterStatus.OK) {
                        val payload = result.payload ?: throw NullPointerException()
                        val dataStream = DataInputStream(ByteArrayInputStream(payload))
                        chunkSize = dataStream.readInt()
                        val imgData = imageData ?: throw NullPointerException()
                        val totalChunks = imgData.size / chunkSize
                        state = 10
                    } else {
                        setResult(PrinterStatus.WELDEVIK_ERROR, result.error, result.message)
                    }
                }
                10 -> {
                    // The payload int is read and dropped, and state 10 is set again, so
                    // processState runs the same step once more.
                    val result2 = parseChunk(response)
                    if (result2.status == PrinterStatus.OK) {
                        val payload2 = result2.payload ?: throw NullPointerException()
                        val in2 = DataInputStream(ByteArrayInputStream(payload2))
                        in2.readInt()
                        state = 10
                    } else {
                        setResult(PrinterStatus.WELDEVIK_ERROR, result2.error, result2.message)
                    }
                }
                11 -> {
                    state = 13
                }
                12 -> {
                    // Sets the inherited enabled flag, so processState below reports CANCELLED
                    // through onComplete.
                    enabled = true
                }
                30 -> {
                    // The defaults, version 3 and flags -1, stand unless the response has at least
                    // 21 bytes and the status reads OK. The payload is then read as version,
                    // flags, a skipped byte, length, offset, a skipped byte, major, minor and
                    // type, 13 bytes in all.
                    val printConfiguration = BinaryHeader(response).apply {
                        version = 3
                        flags = -1
                        if (response.size < 21) {
                            status = PrinterStatus.INVALID_RESPONSE
                            message = "Response packet size should be >= 21"
                        }
                        if (status == PrinterStatus.OK) {
                            val payloadBytes = payload ?: throw NullPointerException()
                            val paramsDis = DataInputStream(ByteArrayInputStream(payloadBytes))
                            val version = paramsDis.readByte()
                            // Raw version 0 becomes 1 and raw 1 becomes 2. A payload starting 0x00
                            // 0x01 therefore gives version 1 with flags 1, the only combination
                            // that enables color correction in processState.
                            this.version = when {
                                version.toInt() == 0 -> 1
                                version.toInt() == 1 -> 2
                                else -> 3
                            }
                            flags = paramsDis.readByte().toInt()
                            paramsDis.readByte()
                            length = paramsDis.readShort().toInt()
                            offset = paramsDis.readByte().toInt()
                            paramsDis.readByte()
                            major = paramsDis.readShort()
                            minor = paramsDis.readShort()
                            type = paramsDis.readShort()
                        }
                    }
                    if (printConfiguration.status == PrinterStatus.OK) {
                        // The configuration is stored only when parsing succeeds.
                        printerStatus = printConfiguration
                        state = 8
                    } else {
                        setResult(PrinterStatus.WELDEVIK_ERROR, printConfiguration.error, printConfiguration.message)
                    }
                }
                31 -> {
                    state = 9
                }
            }
        } else {
            // Covers size, checksum, unknown-service and non-zero result-code failures.
            setResult(PrinterStatus.WELDEVIK_ERROR, weldevikError, errMsg)
        }

        processState()
    }

    override fun start() {
        super.start()
        // Resets state to 1 and registers this task as colorPatternState before the first step
        // runs. setResult later fetches that registration to resume after a NOW_PRINTING_ERROR.
        state = 1
        Logger2.log("ImageEditorActivity, sending image")
        val controller = session.primary as PrintController
        controller.colorPatternState = this
        processState()
    }

    /**
     * Runs one step. The enabled flag wins over everything, then the abort flag, then the branch
     * chosen by Ordinals.ordinal(state). Check steps call advance(), which changes state and
     * recurses at once. Steps that send a command return and wait for onResponse to move state on.
     */
    fun processState() {
        if (enabled) {
            listener.onComplete(PrinterStatus.CANCELLED, null)
            return
        }
        if (aborted) {
            // Before the upload has started the task just cancels, afterwards the printer is told to stop
            if (state - 9 < 0) {
                enabled = true
                processState()
            } else {
                listener.sendCommand(ServicePacket(13))
            }
            return
        }
        when (Ordinals.ordinal(state)) {
            0 -> {
                // A non-OK result from checkSupport moves to state 13 through advance.
                advance(checkSupport(printerInfo, clientInfo), 2)
            }
            1 -> {
                // Print mode 2 needs bit 3 (value 8) in the low byte of printOptionFlags. 0x0C
                // passes, while 0x04 or a null value gives NOT_SUPPORTED. Every other mode passes.
                val status = if (printMode == 2) {
                    val byteValue = printerInfo.printOptionFlags?.toByte()
                    if (byteValue != null && (byteValue.toLong() and 8L) >= 1L) PrinterStatus.OK else PrinterStatus.NOT_SUPPORTED
                } else PrinterStatus.OK
                advance(status, 3)
            }
            2 -> {
                // Quality 2 would need bit 0 of extraFlagsB, checked the same way.
                val status = if (quality == 2) {
                    val byteValue = printerInfo.extraFlagsB?.toByte()
                    if (byteValue != null && (byteValue.toLong() and 1L) >= 1L) PrinterStatus.OK else PrinterStatus.NOT_SUPPORTED
                } else PrinterStatus.OK
                advance(status, 4)
            }
            3 -> {
                // Sends the mode request and returns; the reply decides the next state.
                listener.sendCommand(SetModeRequest(2, 3))
            }
            4 -> {
                advance(PrinterStatus.OK, 6)
            }
            5 -> {
                sendStop()
            }
            6 -> {
                // All non-digit characters are removed before parsing, so a revision of 1.03 reads
                // as 103. A null revision throws NullPointerException.
                val formatted = Pattern.compile("[^0-9]").matcher(printerInfo.fwRevision ?: throw NullPointerException()).replaceAll("").toInt()
                // Only the model number compared here, at revision 103 or higher, sends
                // ServicePacket(31) and waits. Every other printer advances straight to state 9.
                if (printerInfo.modelNumber == "SP-4" && formatted >= 103) {
                    listener.sendCommand(ServicePacket(31))
                } else {
                    advance(PrinterStatus.OK, 9)
                }
            }
            7 -> {
                val config = printerStatus
                // Correction needs a parsed configuration with version 1 and flags 1. Otherwise
                // the step advances to state 9 without sending any levels.
                if (config != null && config.version == 1 && config.flags == 1) {
                    val printerHead = PrinterHead(config)
                    val levels = printerHead.wearLevels
                    val inputs = printerHead.wearInputs
                    val elapsedMonths = printerHead.elapsedMonths
                    Logger2.log("PrinterHeadInfo: before correction: r=${e_2.A(inputs[0])} g=${e_2.A(inputs[1])} b=${e_2.A(inputs[2])} tc = $elapsedMonths)")
                    val timeCoefficients = IntArray(3)
                    // Correction only applies while every coefficient lies within +-0.2
                    var coefficientsInRange = false
                    val coeffA = PrinterHead.coefficientsA
                    var i = 0
                    while (true) {
                        if (i >= 3) {
                            coefficientsInRange = true
                            break
                        }
                        if (coeffA[i] < -0.2 || coeffA[i] > 0.2) {
                            break
                        }
                        i++
                    }
                    if (coefficientsInRange) {
                        // With no elapsed time, PrinterHead computes the levels itself.
                        if (elapsedMonths <= 0) {
                            printerHead.computeWearLevels()
                        } else {
                            val coeffC = PrinterHead.coefficientsC
                            val coeffBase = PrinterHead.baseValues
                            val coeffB = PrinterHead.coefficientsB
                            // For each channel, finds the time t at which its level would reach 63
                            // under the model applied below. Solving (1 + b*t)*input*(a+1) = 63
                            // gives h, and once h passes the base the slope c applies. For a=0,
                            // b=0.01, c=0.005, base 20, input 30: h = (2.1-1)/0.01 = 110, which is
                            // above 20, so t = (2.1-1-0.2)/0.005 + 20 = 200.
                            for (i2 in 0 until 3) {
                                var lastH = Int.MAX_VALUE
                                val rawH = inputs[i2].toInt()
                                // A zero input or a zero b leaves Int.MAX_VALUE, so that channel
                                // sets no limit. The same happens when c is 0 on the second slope.
                                if (rawH != 0 && coeffB[i2] != 0.0) {
                                    var h = Int.MAX_VALUE
                                    if (Math.abs(coeffB[i2]) > 1.0E-10) {
                                        h = ((63.0 / ((coeffA[i2] + 1.0) * inputs[i2]) - 1.0) * (1.0 / coeffB[i2])).toInt()
                                    }
                                    if (h > coeffBase[i2]) {
                                        if (coeffC[i2] != 0.0) {
                                            lastH = ((63.0 / ((coeffA[i2] + 1.0) * inputs[i2]) - 1.0 - (coeffB[i2] * coeffBase[i2])) * (1.0 / coeffC[i2]) + coeffBase[i2].toDouble()).toInt()
                                        }
                                    } else {
                                        lastH = h
                                    }
                                }
                                timeCoefficients[i2] = lastH
                            }
                            // The smallest limit wins, so the elapsed value is capped where the
                            // first channel would reach 63 and then floored at 0.
                            var minHours = timeCoefficients[0]
                            for (i3 in 1 until 3) {
                                val other = timeCoefficients[i3]
                                if (minHours > other) {
                                    minHours = other
                                }
                            }
                            val correctedHours = if (elapsedMonths < minHours) elapsedMonths else minHours
                            var _tc2 = if (correctedHours > 0) correctedHours else 0
                            if (_tc2 <= 0) {
                                printerHead.computeWearLevels()
                            } else {
                                // Below the base, level = (1 + b*t)*input; from the base on it is
                                // (1 + b*base + (t-base)*c)*input. The result is scaled by (a+1),
                                // truncated and clamped to 0..63, and a zero input stays 0. With
                                // the values above and t = 10: (1 + 0.1)*30 = 33.
                                for (i4 in 0 until 3) {
                                    if (inputs[i4].toInt() == 0) {
                                        levels[i4] = 0.toShort()
                                    } else {
                                        var wearValue: Double
                                        val baseHours = coeffBase[i4]
                                        val currentWear = inputs[i4].toDouble()
                                        val initialWearCorrection = 1.0 + (coeffB[i4] * baseHours)
                                        if (_tc2 >= baseHours) {
                                            // The equal case gives the same value as the second
                                            // formula with t - base = 0.
                                            wearValue = if (_tc2 == baseHours) {
                                                initialWearCorrection * currentWear
                                            } else {
                                                (initialWearCorrection + ((_tc2 - baseHours) * coeffC[i4])) * currentWear
                                            }
                                        } else {
                                            wearValue = (1.0 + (coeffB[i4] * _tc2)) * currentWear
                                        }
                                        levels[i4] = (wearValue * (coeffA[i4] + 1.0)).toInt().toShort()
                                        if (levels[i4] < 0) {
                                            levels[i4] = 0.toShort()
                                        }
                                        if (levels[i4] > 63) {
                                            levels[i4] = 63.toShort()
                                        }
                                    }
                                }
                                Logger2.log("PrinterHeadInfo: after correction: r=${e_2.A(levels[0])} g=${e_2.A(levels[1])} b=${e_2.A(levels[2])} _tc = $_tc2")
                            }
                        }
                    }
                    // Sends the three levels as they stand, corrected or not, and waits for the
                    // reply.
                    listener.sendCommand(SetColorRequest(levels[0], levels[1], levels[2]))
                } else {
                    advance(PrinterStatus.OK, 9)
                }
            }
            8 -> {
                imageData = imageBytes
                // A print mode whose mapped ordinal is 1 sends 6; every other mode sends 1.
                val xpDot = if (Ordinals.ordinal(printMode) != 1) 1 else 6
                val qualityVal = if (Ordinals.ordinal(quality) == 1) 2 else 1
                val imgData = imageData ?: throw NullPointerException()
                listener.sendCommand(StartPrintRequest(xpDot, qualityVal, imgData.size))
                // Progress is reported as 0 when the start request goes out.
                session.scheduleUpdate(0)
            }
            9 -> {
                // With 2500 bytes and chunkSize 1000, chunk 0 sends bytes 0..999 at 0%, chunk 1
                // sends bytes 1000..1999 at 40%, and chunk 2 sends 2000..2499 plus 500 zero bytes
                // at 80%. The next call sees start 3000, moves to state 12, and its progress of
                // 120 is capped at 100 below.
                val startIndex = chunkIndex * chunkSize
                // An empty image divides by zero here and throws ArithmeticException.
                val currentProgress = (startIndex * 100) / (imageData ?: throw NullPointerException()).size
                if (startIndex >= (imageData ?: throw NullPointerException()).size) {
                    state = 12
                    processState()
                } else {
                    chunkIndex++
                    val endIndex = Math.min(chunkIndex * chunkSize, (imageData ?: throw NullPointerException()).size) - 1
                    val chunkData = ArrayList((imageData ?: throw NullPointerException()).slice(startIndex..endIndex))
                    // The last chunk is padded with zeros up to the full chunk size
                    if (chunkData.size < chunkSize) {
                        while (chunkData.size < chunkSize) {
                            chunkData.add(0.toByte())
                        }
                    }
                    // chunkIndex was already incremented, so chunks are numbered from 0.
                    listener.sendCommand(DataCommand(chunkIndex - 1, 1, chunkData.toByteArray()))
                }
                session.scheduleUpdate(Math.min(100, currentProgress))
            }
            11 -> {
                session.scheduleUpdate(100)
                // Progress is set to 100 before ServicePacket(12) goes out.
                listener.sendCommand(ServicePacket(12))
            }
            12 -> {
                // Reports whatever status and errorCode the base class holds at this point.
                listener.onComplete(status, errorCode)
            }
        }
    }

    /**
     * OK moves to nextState; any other status is stored and state becomes 13. Both paths run
     * processState at once, so a chain of check steps runs within one call stack.
     */
    fun advance(newStatus: PrinterStatus, nextState: Int) {
        if (newStatus == PrinterStatus.OK) {
            state = nextState
        } else {
            status = newStatus
            state = 13
        }
        processState()
    }

    /**
     * Applies the same size, checksum, service and result-code checks as onResponse, but keeps the
     * payload. isKnownService accepts exactly the pairs that serviceIndexOf maps to an index other
     * than 1, so the two tables must change together.
     */
    private fun parseChunk(response: ByteArray): ChunkResult {
        val responseSize = response.size
        val hasMinSize = responseSize >= 8
        val checksum = response.sum()
        val checksumValid = (checksum and 0xFF) == 255

        val errCode = if (!hasMinSize) PrinterStatus.INVALID_RESPONSE
        else if (!checksumValid) PrinterStatus.INVALID_CHECKSUM
        else PrinterStatus.OK

        val msg = if (!hasMinSize) "Response packet size should be >= 8"
        else if (!checksumValid) "Checksum validation failed"
        else null

        var weldevikError = InstaxError.UNKNOWN
        var errMsg = msg
        var errorStatus = errCode
        var payload: ByteArray? = null

        if (errCode == PrinterStatus.OK) {
            val dis = DataInputStream(ByteArrayInputStream(response))
            val versionHi = ByteArray(2)
            dis.read(versionHi, 0, 2)
            val packetLength = PacketParser.readPacketLength(versionHi, ParserConfig.charset, dis)
            val serviceType = dis.readUnsignedByte()
            val serviceCommand = dis.readUnsignedByte()
            if (isKnownService(serviceType, serviceCommand)) {
                val resultOrdinal = dis.readUnsignedByte()
                weldevikError = resultErrorOf(resultOrdinal)
                if (weldevikError != InstaxError.OK) {
                    errMsg = PacketParser.concat("Weldevik result code not ok ", weldevikError)
                    errorStatus = PrinterStatus.WELDEVIK_ERROR
                }
                // The payload is returned even when the result code is not OK.
                if (packetLength > 8) {
                    val payloadLen = packetLength - 8
                    val payloadBuffer = ByteArray(payloadLen)
                    dis.read(payloadBuffer, 0, payloadLen)
                    payload = payloadBuffer
                }
                dis.readByte()
            } else {
                errMsg = PacketParser.formatPair("Unknown service id ", serviceType, serviceCommand, ' ')
                errorStatus = PrinterStatus.INVALID_RESPONSE
            }
        }

        return ChunkResult(errorStatus, weldevikError, errMsg, payload)
    }

    // Maps a service type and command to its service index; 1 stands for an unknown service
    private fun serviceIndexOf(serviceType: Int, serviceCommand: Int): Int {
        // Each service type owns a consecutive block of indexes: type 0 gives 2 to 5, type 16
        // gives 10 to 15, and type 132 gives 57 to 65. For example, type 48 command 16 gives 30,
        // and type 129 command 3 gives 38.
        return when (serviceType) {
            0 -> when (serviceCommand) { 0 -> 2; 1 -> 3; 2 -> 4; 16 -> 5; else -> 1 }
            1 -> when (serviceCommand) { 0 -> 6; 1 -> 7; 2 -> 8; 3 -> 9; else -> 1 }
            16 -> when (serviceCommand) { 0 -> 10; 1 -> 11; 2 -> 12; 3 -> 13; 128 -> 14; 129 -> 15; else -> 1 }
            32 -> when (serviceCommand) { 0 -> 16; 1 -> 17; 2 -> 18; 3 -> 19; 16 -> 20; 128 -> 21; 129 -> 22; else -> 1 }
            48 -> when (serviceCommand) { 0 -> 23; 1 -> 24; 2 -> 25; 3 -> 26; 4 -> 27; 6 -> 28; 8 -> 29; 16 -> 30; 128 -> 31; 129 -> 32; else -> 1 }
            128 -> when (serviceCommand) { 0 -> 33; 1 -> 34; else -> 1 }
            129 -> if (serviceCommand in 0..8) 35 + serviceCommand else 1
            // Within type 130, command 48 gives 51 while commands 32 to 34 give 48 to 50, so index
            // order does not follow command order.
            130 -> when (serviceCommand) { 0 -> 44; 1 -> 45; 2 -> 46; 16 -> 47; 48 -> 51; 32 -> 48; 33 -> 49; 34 -> 50; else -> 1 }
            131 -> if (serviceCommand in 0..4) 52 + serviceCommand else 1
            132 -> if (serviceCommand in 0..8) 57 + serviceCommand else 1
            else -> 1
        }
    }

    /**
     * Only parseChunk calls this.
     */
    private fun isKnownService(serviceType: Int, serviceCommand: Int): Boolean {
        return when (serviceType) {
            0 -> serviceCommand in listOf(0, 1, 2, 16)
            1 -> serviceCommand in listOf(0, 1, 2, 3)
            16 -> serviceCommand in listOf(0, 1, 2, 3, 128, 129)
            32 -> serviceCommand in listOf(0, 1, 2, 3, 16, 128, 129)
            48 -> serviceCommand in listOf(0, 1, 2, 3, 4, 6, 8, 16, 128, 129)
            128 -> serviceCommand == 0 || serviceCommand == 1
            129 -> serviceCommand in 0..8
            130 -> serviceCommand in listOf(0, 1, 2, 16, 48) || serviceCommand in listOf(32, 33, 34)
            131 -> serviceCommand in 0..4
            132 -> serviceCommand in 0..8
            else -> false
        }
    }

    /**
     * Codes not listed map to UNKNOWN. Since that is not OK, callers treat them as an Weldevik
     * error.
     */
    private fun resultErrorOf(resultOrdinal: Int): InstaxError {
        // The code is read as an unsigned byte, so it ranges from 0 to 255, and only 0 yields OK.
        return when (resultOrdinal) {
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
}
