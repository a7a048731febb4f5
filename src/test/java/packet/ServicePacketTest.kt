/*
 * Unit tests of the printer protocol. They cover how ServicePacket and StatusCommand frame a
 * request, and how InfoPacket parses replies built by PrinterStandIn.frame. They also check which
 * device-info values PrintJob.checkSupport and the WeldevikCommandSender singleton accept. A frame
 * opens with "Ab", then a big-endian total length, a group byte and a command byte. The unsigned
 * sum of all its bytes, masked to 8 bits, is 0xFF. The sender test changes the shared
 * WeldevikCommandSender.instance and sets deviceInfo back to null when it ends.
 */
package packet

import app.bluetooth.PrinterResultCallback
import app.bluetooth.PrinterStatus
import app.bluetooth.WeldevikCommandSender
import app.camera.net.ClientInfo
import app.data.InfoPacket
import app.device.connection.TypedHolder
import app.printer.PrinterStatusBuilder
import app.printer.WeldevikInfo
import app.printer.command.StatusCommand
import app.weldevik.WeldevikError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import printer.standin.PrinterStandIn
import printer.weldevik.PrintJob

/** Frame building and the reply parsers' rules and error paths. */
@RunWith(RobolectricTestRunner::class)
class ServicePacketTest {
    /**
     * Adds the bytes as unsigned values and keeps the low 8 bits; for example, 0x41 and 0xBE sum
     * to 0xFF.
     */
    private fun sum(bytes: ByteArray) = bytes.sumOf { it.toInt() and 0xFF } and 0xFF

    @Test
    fun frameHasMarkerLengthGroupCommandAndCheckByte() {
        val frame = StatusCommand(PrinterStatusBuilder(1)).encode()
        assertEquals("Ab", String(frame, 0, 2))
        assertEquals(19, frame.size)
        // Bytes 2 and 3 form a big-endian unsigned length: 0x00 and 0x13 give 19, the size of the
        // whole frame.
        assertEquals(19, ((frame[2].toInt() and 0xFF) shl 8) or (frame[3].toInt() and 0xFF))
        // AUTO_SLEEP_SETTINGS is command 2 of group 1; mode 1 goes out as code 0.
        assertEquals(1, frame[4].toInt())
        assertEquals(2, frame[5].toInt())
        assertEquals(0, frame[6].toInt())
        assertEquals(0xFF, sum(frame))
        // A bare packet of service 1 writes 0xFF for group and command.
        assertEquals(listOf(-1, -1), ServicePacket(1).encode().slice(4..5).map { it.toInt() })
    }

    /**
     * Passes only if encode throws NullPointerException for service id 66.
     */
    @Test(expected = NullPointerException::class)
    fun unknownServiceIdMakesNoFrame() {
        ServicePacket(66).encode()
    }

    @Test
    fun infoReplyIsParsedAndBadFramesAreRejected() {
        // A reply of service 0 and command 2. The asserts read the payload's first bytes as result
        // code 0, info type 3 and printer mode 7.
        val status = PrinterStandIn.frame(0, 2, byteArrayOf(0, 3, 7, 1, 0x02, 0, 0, 0, 0, 0))
        val info = InfoPacket(status)
        assertEquals(PrinterStatus.OK, info.status)
        assertEquals(3, info.infoType)
        assertEquals(7, info.printerStatus!!.mode)
        // Printing: the printer is busy even while it reports no error.
        assertEquals(WeldevikError.PRINTER_BUSY, info.printerStatus!!.getPrinterStatus(false))

        // Raising byte 7 by one keeps the length right but breaks the byte sum, so only the
        // checksum check fails.
        val broken = status.copyOf().also { it[7] = (it[7] + 1).toByte() }
        assertEquals(PrinterStatus.INVALID_CHECKSUM, InfoPacket(broken).status)
        // Cut to 7 bytes, the frame is shorter than its length field claims, and it is rejected as
        // INVALID_RESPONSE, not as a checksum error.
        assertEquals(PrinterStatus.INVALID_RESPONSE, InfoPacket(status.copyOf(7)).status)
        // A result code other than 0 is the printer's error; 0xC2 is "now printing".
        val busy = InfoPacket(PrinterStandIn.frame(0, 2, byteArrayOf(0xC2.toByte(), 2, 3, 90)))
        assertEquals(PrinterStatus.WELDEVIK_ERROR, busy.status)
        assertEquals(WeldevikError.NOW_PRINTING_ERROR, busy.errorCode)
        // On an error result the rest of the payload is still parsed; here it gives battery state
        // 3.
        assertEquals(3, busy.battery!!.state)
        // A frame of another service is not an info reply.
        assertEquals(PrinterStatus.INVALID_RESPONSE, InfoPacket(PrinterStandIn.frame(1, 2, byteArrayOf(0, 2, 3, 90))).status)
    }

    /**
     * Device info that checkSupport accepts for a mode-2 client; each case below changes one
     * field.
     */
    private fun supportedInfo() = WeldevikInfo().apply {
        supportFuncInfo = 1
        deviceInfoVersion = 0
        supportImgInfoVersion = 2
        batteryInfoVersion = 0
        printerFuncInfoVersion = 0
        printerHistoryInfoVersion = 0
        cameraFuncInfoVersion = 0
        cameraHistoryInfoVersion = 0
        manufacturerName = "fujifilm"
        modelNumber = "FI017"
    }

    @Test
    fun printSupportDependsOnModelVersionsAndMaker() {
        val task = PrintJob(TypedHolder(null), WeldevikCommandSender.instance)
        val client = ClientInfo().apply { mode = 2 }
        assertEquals(PrinterStatus.OK, task.checkSupport(supportedInfo(), client))
        assertEquals(PrinterStatus.NOT_SUPPORTED, task.checkSupport(supportedInfo().apply { modelNumber = "XX-1" }, client))
        assertEquals(PrinterStatus.NOT_SUPPORTED, task.checkSupport(supportedInfo().apply { supportFuncInfo = 0 }, client))
        // Versions above the accepted ones (image info 3, battery info 1) ask for an app update
        // instead of reporting NOT_SUPPORTED.
        assertEquals(PrinterStatus.APP_UPDATE_REQUIRED, task.checkSupport(supportedInfo().apply { supportImgInfoVersion = 3 }, client))
        assertEquals(PrinterStatus.APP_UPDATE_REQUIRED, task.checkSupport(supportedInfo().apply { batteryInfoVersion = 1 }, client))
        assertEquals(PrinterStatus.NOT_SUPPORTED, task.checkSupport(supportedInfo().apply { manufacturerName = "other" }, client))
    }

    @Test
    fun senderRefusesUnknownAndOtherModels() {
        val sender = WeldevikCommandSender.instance
        // The singleton keeps its state across tests, so these flags are cleared and only
        // deviceInfo varies between the two calls.
        sender.connectionLost = false
        sender.busy = false
        val results = ArrayList<PrinterStatus>()
        // Each refusal reports its status through the callback, and the list keeps them in order.
        val callback = PrinterResultCallback { status, _ -> results.add(status) }
        sender.deviceInfo = null
        assertFalse(sender.isReady(callback))
        sender.deviceInfo = supportedInfo().apply { modelNumber = "HM1" }
        assertFalse(sender.isReady(callback))
        // Cleared so the shared singleton carries no device into other tests.
        sender.deviceInfo = null
        assertEquals(listOf(PrinterStatus.NOT_INITIALIZE, PrinterStatus.NOT_SUPPORTED), results)
        // A refused request leaves no active request on the sender.
        assertNull(sender.activeRequest)
    }
}
