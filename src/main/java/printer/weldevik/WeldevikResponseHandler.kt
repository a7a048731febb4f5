/*
 * Runs one printer request as a chain of service calls. start resets the result and sends the
 * first service. Each onResponse checks the reply's status and service id, parses its payload into
 * the shared model, then sends the next service; after the last one it hands the model to the
 * callback and completes through the sender. A failed, mismatched or short reply, a lost
 * connection or a timeout ends the request at once. step and model carry progress between replies,
 * so start must run before any response.
 */
package printer.weldevik

import app.bluetooth.PrinterResultCallback
import app.bluetooth.PrinterResultListener
import app.bluetooth.PrinterStatus
import app.bluetooth.WeldevikCommandSender
import app.device.response.DeviceResponse
import app.printer.PrinterColorEvent
import app.printer.PrinterStatusBuilder
import app.printer.WeldevikInfo
import app.printer.command.StatusCommand
import app.weldevik.WeldevikError
import bluetooth.service.ServiceCallback
import packet.ServicePacket
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.IOException

/**
 * The read/write requests of the connection sequence, each a list of services asked in turn:
 * - WELDEVIK_INFO (1): SUPPORT_FUNCTION_AND_VERSION_INFO (2), DEVICE_INFO_SERVICE (3) and
 *   ADDITIONAL_PRINTER_INFO (30) fill a WeldevikInfo;
 * - PRINTER_INFO_ADITIONAL (3): ADDITIONAL_PRINTER_INFO (30) gives the body colour;
 * - AUTO_SLEEP_SETTING (15): AUTO_SLEEP_SETTINGS (8) reads or writes the printer's settings.
 * The result goes to the listener's onModel, then the sender completes the request.
 */
class WeldevikResponseHandler private constructor(
    taskType: Int,
    listener: WeldevikCommandSender,
    private val services: IntArray,
    private val callback: PrinterResultCallback,
    private val request: PrinterStatusBuilder?
) : WeldevikTask(taskType, listener) {

    /**
     * Index into services of the service whose reply is awaited.
     */
    private var step = 0
    /**
     * A WeldevikInfo filled across replies for taskType 1; otherwise it is set when the final
     * reply is parsed.
     */
    private var model: Any? = null

    /** Reads the printer's identity and versions (INIT_WELDEVIK). */
    constructor(listener: WeldevikCommandSender, sink: PrinterResultListener) :
        this(1, listener, intArrayOf(2, 3, 30), sink, null)

    /** Reads the printer's body colour (GET_PRINTER_COLOR). */
    constructor(listener: WeldevikCommandSender, sink: ServiceCallback) :
        this(3, listener, intArrayOf(30), sink, null)

    /** Sends one AUTO_SLEEP_SETTINGS request; the printer answers with its settings. */
    constructor(statusBuilder: PrinterStatusBuilder, listener: WeldevikCommandSender, callback: PrinterResultCallback) :
        this(15, listener, intArrayOf(8), callback, statusBuilder)

    override fun start() {
        super.start()
        status = PrinterStatus.OK
        errorCode = null
        step = 0
        // Only the info request starts with a model; the other requests create theirs when reading
        // the reply.
        model = if (taskType == 1) WeldevikInfo() else null
        sendStep()
    }

    private fun sendStep() {
        val serviceId = services[step]
        // Service 8 needs the caller's settings, so it is sent as a StatusCommand built from
        // request, which only the statusBuilder constructor supplies.
        listener.sendCommand(if (serviceId == 8) StatusCommand(request!!) else ServicePacket(serviceId))
    }

    override fun onResponse(bytes: ByteArray) {
        val response = DeviceResponse(bytes)
        val expected = services[step]
        if (response.status != PrinterStatus.OK) {
            // Only a WELDEVIK_ERROR status passes an error code on.
            val error = if (response.status == PrinterStatus.WELDEVIK_ERROR) response.error else null
            finish(response.status, error, response.message)
            return
        }
        // A reply for a service other than the one asked ends the request as INVALID_RESPONSE. For
        // example, asking for 3 and getting the group/command pair of 30 fails.
        if (serviceIdOf(response.group, response.command) != expected) {
            finish(PrinterStatus.INVALID_RESPONSE, null,
                "Current state: ${EffectUtils.getCommandNameOrNull(expected)} received sid: ${response.group} ${response.command}")
            return
        }
        try {
            // A null payload reads as empty, so the first field read throws EOFException, which is
            // an IOException.
            read(expected, DataInputStream(ByteArrayInputStream(response.payload ?: ByteArray(0))))
        } catch (e: IOException) {
            finish(PrinterStatus.INVALID_RESPONSE, null, "Response payload too short: ${e.message}")
            return
        }
        // For example, with services [2, 3, 30] the third reply makes step 3, and the request
        // completes.
        step++
        if (step < services.size) {
            sendStep()
        } else {
            // Only a PrinterResultListener callback receives the model; completion reports status
            // and errorCode as start set them.
            model?.let { (callback as? PrinterResultListener)?.onModel(it) }
            listener.onComplete(status, errorCode)
        }
    }

    private fun read(serviceId: Int, input: DataInputStream) {
        when (serviceId) {
            // Service 2 carries one flag byte, then seven unsigned version bytes.
            2 -> (model as WeldevikInfo).apply {
                supportFuncInfo = input.readByte()
                deviceInfoVersion = input.readUnsignedByte()
                supportImgInfoVersion = input.readUnsignedByte()
                batteryInfoVersion = input.readUnsignedByte()
                printerFuncInfoVersion = input.readUnsignedByte()
                printerHistoryInfoVersion = input.readUnsignedByte()
                cameraFuncInfoVersion = input.readUnsignedByte()
                cameraHistoryInfoVersion = input.readUnsignedByte()
            }
            // Six strings, each a length byte and ASCII text.
            3 -> (model as WeldevikInfo).apply {
                manufacturerName = readText(input)
                modelNumber = readText(input)
                serialNumber = readText(input)
                hwRevision = readText(input)
                fwRevision = readText(input)
                swRevision = readText(input)
            }
            // Body colour, two flag bytes, print option flags, firmware program number.
            30 -> {
                // For the info request, the colour is read but only the flags and program number
                // are stored; otherwise the reply becomes a PrinterColorEvent.
                val color = input.readUnsignedByte()
                val flagsA = input.readByte()
                val flagsB = input.readByte()
                val printOptions = input.readByte()
                val programNumber = input.readUnsignedShort()
                val info = model
                if (info is WeldevikInfo) {
                    info.extraFlagsA = flagsA
                    info.extraFlagsB = flagsB
                    info.printOptionFlags = printOptions
                    info.extraInfoVersion = programNumber
                } else {
                    model = PrinterColorEvent(color)
                }
            }
            // The settings payload of StatusCommand: mode, three zero bytes, four shorts.
            8 -> {
                // The mode byte is read and dropped; the new builder takes its mode from request
                // instead.
                input.readByte()
                input.skipBytes(3)
                model = PrinterStatusBuilder(request!!.mode).apply {
                    errorState = input.readUnsignedShort()
                    count = input.readUnsignedShort()
                    coverFlag = input.readUnsignedShort()
                    busyFlag = input.readUnsignedShort()
                }
            }
        }
    }

    private fun readText(input: DataInputStream): String {
        // A length of 0 gives an empty string; a length running past the payload's end makes
        // readFully throw EOFException.
        val bytes = ByteArray(input.readUnsignedByte())
        input.readFully(bytes)
        return String(bytes, Charsets.US_ASCII)
    }

    private fun finish(status: PrinterStatus, error: WeldevikError?, message: String?) {
        // Records the outcome, then tells the sender; no further service is sent after this.
        setResult(status, error, message)
        listener.onComplete(status, error)
    }

    override fun onConnectionLost() {
        finish(PrinterStatus.CONNECTION_LOSE, null, null)
    }

    override fun onTimeout() {
        finish(PrinterStatus.OPERATION_TIMEOUT, null, null)
    }

    companion object {
        /** Service id of a (group, command) pair, as ServicePacket numbers them; 1 if unknown. */
        @JvmStatic
        fun serviceIdOf(group: Int, command: Int): Int {
            // Encodes each id from 2 to 65 and compares bytes 4 and 5 of its packet with the group
            // and command; the first match wins.
            for (id in 2..65) {
                val bytes = ServicePacket(id).encode()
                if ((bytes[4].toInt() and 0xFF) == group && (bytes[5].toInt() and 0xFF) == command) return id
            }
            // 1 is never in any services list, so an unknown pair always fails the service id
            // check.
            return 1
        }
    }
}
