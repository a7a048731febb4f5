// Stand-in for the Bluetooth photo printer: reads the app's command frames from the RFCOMM link and answers them.
package printer.standin

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * A printer on the other end of the link. Frames both ways: "Ab", 16-bit length of the whole
 * frame, service group, command, [result code, replies only], payload, check byte (the bytes of a
 * frame sum to 0xFF). Every request gets one reply with the same group and command.
 *
 * It keeps what a printer keeps: identity and versions, body colour, settings, battery, film,
 * light pattern, the received print image and firmware; a firmware update makes it restart (see [radio]).
 * [requests] records each request's service (group shl 8 or command). A frame with a bad check byte is
 * counted in [badFrames] and not answered.
 */
class PrinterStandIn(private var fromApp: InputStream, private var toApp: OutputStream) : Thread("printer-stand-in") {
    /**
     * The printer's radio across a restart: off drops the link the app has (its writes fail, its reads end
     * once nothing answers), on gives the streams (from the app, to the app) of the link the printer
     * accepts after restarting. Without one the printer stays off after an update.
     */
    interface Radio {
        fun off()
        fun on(): Pair<InputStream, OutputStream>
    }

    var radio: Radio? = null

    /** Milliseconds a restart takes. */
    var restartMillis = 3000L
    private var restarting = false

    var manufacturer = "FUJIFILM"
    var model = "FI017"
    var serial = "70423111"
    var hwRevision = "0100"
    var fwRevision = "0101"
    var swRevision = "0100"
    var supportFunctions = 0x01
    var imageInfoVersion = 2
    var color = 2
    var programNumber = 0x0101
    var printOptionFlags = 0x08

    /** Battery state (low 3 bits, 3 = full) and level in percent. */
    var batteryState = 3
    var batteryLevel = 96
    var remainingPrints = 10

    /** Auto-sleep settings: the four shorts of AUTO_SLEEP_SETTINGS (the first is the power-off time). */
    val settings = intArrayOf(0, 0, 0, 0)

    /** The printer's own auto-off values, which it answers to mode code 2 (the app then writes them to turn auto power-off on). */
    val autoOffDefaults = intArrayOf(5, 0, 0, 0)
    var ledPattern = 0
    var buttonAction = 1
    var chunkSize = 900
    var firmwareBlockSize = 512
    var backupSeconds = 1

    /** Result code given instead of OK to the next request of this service (group shl 8 or command). */
    val failNext = HashMap<Int, Int>()

    /** Services whose requests are recorded but never answered (a printer that stopped responding). */
    val silent = HashSet<Int>()

    val requests = ArrayList<Int>()
    var badFrames = 0
    val image = ByteArrayOutputStream()
    var imageSize = 0
    var printed = 0
    val firmware = ByteArrayOutputStream()
    var firmwareSize = 0
    var firmwareProgram = 0
    var ledPatternFrames = 0
    private var printing = false

    init {
        isDaemon = true
    }

    override fun run() = serve()

    /** Answers the app's frames on the current link until the app closes it or the printer restarts. */
    private fun serve() {
        try {
            while (!restarting) {
                val head = ByteArray(4)
                readFully(head)
                val length = ((head[2].toInt() and 0xFF) shl 8) or (head[3].toInt() and 0xFF)
                val rest = ByteArray(length - 4)
                readFully(rest)
                val frame = head + rest
                if (frame.sumOf { it.toInt() and 0xFF } and 0xFF != 0xFF) {
                    badFrames++
                    continue
                }
                val group = rest[0].toInt() and 0xFF
                val command = rest[1].toInt() and 0xFF
                answer(group, command, rest.copyOfRange(2, rest.size - 1))
            }
        } catch (e: IOException) {
            // the app closed the link
            return
        }
        restart()
    }

    /**
     * After a firmware update the printer restarts, as the device does: the link drops and, [restartMillis]
     * later, it accepts a new one and answers with the program it took.
     */
    private fun restart() {
        fromApp.close()
        val radio = radio ?: return
        radio.off()
        Thread({
            sleep(restartMillis)
            val (from, to) = radio.on()
            fromApp = from
            toApp = to
            restarting = false
            serve()
        }, name).apply { isDaemon = true }.start()
    }

    /**
     * The app writes from several threads of its own (the connect thread, the socket reader, the
     * timers). A piped stream refuses to read once the thread that wrote last has ended, even though
     * the link is still open, so an empty pipe with a gone writer is waited out here.
     */
    private fun readFully(buffer: ByteArray) {
        var offset = 0
        while (offset < buffer.size) {
            val count = try {
                fromApp.read(buffer, offset, buffer.size - offset)
            } catch (e: IOException) {
                if (e.message != "Write end dead" && e.message != "Pipe broken") throw e
                sleep(5)
                0
            }
            if (count < 0) throw java.io.EOFException()
            offset += count
        }
    }

    @Synchronized
    private fun answer(group: Int, command: Int, payload: ByteArray) {
        val service = (group shl 8) or command
        requests.add(service)
        if (service in silent) return
        val failure = failNext.remove(service)
        if (failure != null) {
            reply(group, command, failure, ByteArray(0))
            return
        }
        val data = DataInputStream(payload.inputStream())
        val out = ByteArrayOutputStream()
        val body = DataOutputStream(out)
        when (service) {
            // SUPPORT_FUNCTION_AND_VERSION_INFO
            0x0000 -> body.write(byteArrayOf(supportFunctions.toByte(), 0, imageInfoVersion.toByte(), 0, 0, 0, 0, 0))
            // DEVICE_INFO_SERVICE
            0x0001 -> for (text in listOf(manufacturer, model, serial, hwRevision, fwRevision, swRevision)) {
                body.writeByte(text.length)
                body.write(text.toByteArray(Charsets.US_ASCII))
            }
            // SUPPORT_FUNCTION_INFO
            0x0002 -> info(data.readUnsignedByte(), body)
            // SHUT_DOWN
            0x0100 -> {}
            // AUTO_SLEEP_SETTINGS: mode code 0 reads, 2 answers the printer's own auto-off values,
            // 3 extends the sleep time, others write
            0x0102 -> {
                val mode = data.readUnsignedByte()
                data.skipBytes(3)
                val values = IntArray(4) { data.readUnsignedShort() }
                if (mode != 0 && mode != 2 && mode != 3) values.copyInto(settings)
                body.writeByte(mode)
                body.write(ByteArray(3))
                (if (mode == 2) autoOffDefaults else settings).forEach { body.writeShort(it) }
            }
            // PRINT_IMAGE_DOWNLOAD_START: dot mode, quality, image size
            0x1000 -> {
                data.skipBytes(2)
                imageSize = data.readInt()
                image.reset()
                body.writeInt(chunkSize)
            }
            // PRINT_IMAGE_DOWNLOAD_DATA: chunk index, chunk
            0x1001 -> {
                val index = data.readInt()
                image.write(payload, 4, payload.size - 4)
                body.writeInt(index)
            }
            0x1002, 0x1003 -> {}
            // PRINT_IMAGE: one page; the status shows it printing until the next status request
            0x1080 -> {
                printed++
                remainingPrints--
                printing = true
                body.writeByte(1)
            }
            // FW_DOWNLOAD_START: program number, size
            0x2000 -> {
                firmwareProgram = data.readInt()
                firmwareSize = data.readInt()
                firmware.reset()
                body.writeInt(firmwareBlockSize)
            }
            // FW_DOWNLOAD_DATA: block index, block
            0x2001 -> {
                val index = data.readInt()
                firmware.write(payload, 4, payload.size - 4)
                body.writeInt(index)
            }
            0x2002 -> {}
            // FW_DATA_BACKUP: seconds the printer needs
            0x2080 -> body.writeByte(backupSeconds)
            // FW_UPDATE_REQUEST: a valid firmware file ("FWDT" header, sum 0xFF) takes over after a restart
            0x2081 -> {
                val file = firmware.toByteArray().copyOf(firmwareSize)
                val valid = file.size > 12 && String(file, 0, 4, Charsets.US_ASCII) == "FWDT" &&
                    file.sumOf { it.toInt() and 0xFF } and 0xFF == 0xFF
                if (!valid) {
                    reply(group, command, 0xA1, ByteArray(0))
                    return
                }
                programNumber = firmwareProgram
                fwRevision = String.format("%04X", firmwareProgram)
                body.writeShort(programNumber)
                body.writeByte(0)
                restarting = true
            }
            // LED_PATTERN_SETTINGS
            0x3001 -> ledPatternFrames++
            // POWER_ONOFF_LED_SETTING: 1 + pattern sets, 0 reads; the reply carries 12 bytes
            0x3004 -> {
                if (data.readUnsignedByte() == 1) ledPattern = data.readUnsignedByte()
                body.writeByte(ledPattern)
                body.write(ByteArray(11))
            }
            // FUNCTION_BUTTON_SETTING: mode, action
            0x3008 -> {
                data.readUnsignedByte()
                buttonAction = data.readUnsignedByte()
                body.writeByte(buttonAction)
            }
            // ADDITIONAL_PRINTER_INFO: colour, two flag bytes, print options, program number
            0x3010 -> {
                body.write(byteArrayOf(color.toByte(), 0, 0, printOptionFlags.toByte()))
                body.writeShort(programNumber)
            }
            // PRINTER_HEAD_LIGHT_CORRECT_INFO: 13 bytes, base levels 30
            0x3080 -> body.write(byteArrayOf(0, 0, 0, 0x07, 0xE8.toByte(), 1, 0, 0, 30, 0, 30, 0, 30))
            0x3081 -> {}
            else -> {
                reply(group, command, 0x80, ByteArray(0))
                return
            }
        }
        reply(group, command, 0, out.toByteArray())
    }

    private fun info(type: Int, body: DataOutputStream) {
        body.writeByte(type)
        when (type) {
            2 -> {
                body.writeByte(batteryState)
                body.writeByte(batteryLevel)
            }
            3 -> {
                body.writeByte(remainingPrints)
                body.writeByte(1)
                body.writeByte(if (printing) 0x02 else 0)
                body.writeByte(0)
                body.writeInt(0)
                printing = false
            }
            4 -> body.writeInt(printed)
        }
    }

    private fun reply(group: Int, command: Int, result: Int, payload: ByteArray) {
        toApp.write(frame(group, command, byteArrayOf(result.toByte()) + payload))
        toApp.flush()
    }

    companion object {
        /** A frame as this printer writes it: "Ab", length, group, command, body, check byte. */
        fun frame(group: Int, command: Int, body: ByteArray): ByteArray {
            val out = ByteArrayOutputStream()
            val data = DataOutputStream(out)
            data.writeBytes("Ab")
            data.writeShort(7 + body.size)
            data.writeByte(group)
            data.writeByte(command)
            data.write(body)
            val sum = out.toByteArray().sumOf { it.toInt() and 0xFF }
            data.writeByte(255 - (sum and 0xFF))
            return out.toByteArray()
        }
    }
}
