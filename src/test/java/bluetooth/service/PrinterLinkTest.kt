/*
 * Tests the app's printer link singletons against the printer that StandInPrinterLink.attach wires
 * to a Robolectric Bluetooth device. Most tests connect through btcService with the service as its
 * own listener. They wait in await until printerInfo is set, then check the request codes the
 * printer received, in order, and the values the service kept. Tests that send their own request
 * first set stopped and wait for busy to clear, so the connection sequence is not still sending.
 * Other tests build pieces directly: a socket reader fed split packets, a connect that fails, and
 * a request that gets no answer.
 */
package bluetooth.service

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.os.Looper
import app.bluetooth.BluetoothError
import app.bluetooth.BtSocketReader
import app.bluetooth.PrinterDeviceListener
import app.bluetooth.PrinterResultCallback
import app.bluetooth.PrinterStatus
import app.bluetooth.WeldevikCommandSender
import app.bluetooth2.BluetoothUuids
import app.dispatch.ConnectionState
import app.dispatch.DispatchHolder
import app.imageeditor.ui.PrintController
import app.prefs.PreferenceStore
import app.weldevik.FunctionButtonSetting
import app.weldevik.WeldevikError
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothDevice
import printer.weldevik.LedCommand
import printer.weldevik.SendPrintImageTask
import printer.weldevik.WeldevikTask
import java.io.IOException
import java.time.Duration
import java.util.Collections
import java.util.Date

/** The printer link against the printer stand-in: the connection sequence, printing, failures. */
@RunWith(RobolectricTestRunner::class)
class PrinterLinkTest {
    /**
     * Getters, so each use reads the singleton as it is at that moment.
     */
    private val service get() = BluetoothService.instance
    private val sender get() = WeldevikCommandSender.instance

    private fun connect(device: BluetoothDevice) {
        // The service listens to its own connection, so connecting runs its sequence through to
        // printer info.
        service.btcService.listener = service
        service.btcService.connect(device)
    }

    @Test
    fun connectionRunsTheSequenceToPrinterInfoAndKeepsTheDevice() {
        val (device, printer) = StandInPrinterLink.attach()
        connect(device)
        // await runs the main looper until printerInfo is set, failing after 10 s.
        StandInPrinterLink.await { service.printerInfo != null }

        // INIT (support info, device info, additional info), function button, colour, auto sleep,
        // then printer status, history and battery.
        assertEquals(
            listOf(0x0000, 0x0001, 0x3010, 0x3008, 0x3010, 0x0102, 0x0002, 0x0002, 0x0002),
            printer.requests.take(9)
        )
        assertEquals("FI017", sender.deviceInfo!!.modelNumber)
        assertEquals(printer.color, service.printerColor)
        // mode is expected to carry the printer's remaining print count.
        assertEquals(printer.remainingPrints, service.printerInfo!!.mode)
        // 100 with the printer's default battery level; compare the 40 % case below, which is kept
        // unchanged.
        assertEquals(100, service.printerInfo!!.extraBits)
        // The connected address is saved in preferences as the second value of the pair.
        assertEquals(StandInPrinterLink.ADDRESS, PreferenceStore.instance.lastConnectedDevice!!.second)
    }

    @Test
    fun functionButtonIsSetToReprintAfterARefusalIsRetried() {
        // The block configures the printer before it starts: button action 0, and failNext makes
        // it answer the next 0x3008 with 0x01.
        val (device, printer) = StandInPrinterLink.attach { buttonAction = 0; failNext[0x3008] = 0x01 }
        connect(device)
        StandInPrinterLink.await { service.printerInfo != null }

        // The busy printer refuses the first setting; the step is sent again before the colour.
        assertEquals(listOf(0x3008, 0x3008, 0x3010), printer.requests.drop(3).take(3))
        // The setting's code is converted to Int to match the printer's stored value.
        assertEquals(FunctionButtonSetting.RE_PRINT.code.toInt(), printer.buttonAction)
    }

    @Test
    fun statusHistoryAndBatteryAreAskedAgainAfterARefusal() {
        val (device, printer) = StandInPrinterLink.attach { remainingPrints = 7; batteryLevel = 40; failNext[0x0002] = 0x01 }
        connect(device)
        StandInPrinterLink.await { service.printerInfo != null }

        // The refused status request, then status, print history and battery.
        assertEquals(listOf(0x0002, 0x0002, 0x0002, 0x0002), printer.requests.drop(6).take(4))
        assertEquals(7, service.printerInfo!!.mode)
        // Below 95 % the battery level is kept as the printer gives it.
        assertEquals(40, service.printerInfo!!.extraBits)
    }

    @Test
    fun statusIsAskedAgainOnceThePrinterHasFinishedPrinting() {
        // failNext here answers the first 0x0002 with 0xC2.
        val (device, printer) = StandInPrinterLink.attach { remainingPrints = 7; failNext[0x0002] = 0xC2 }
        connect(device)
        // Still printing: 15 s on, the status is asked again, then history and battery complete it.
        StandInPrinterLink.await(30) { service.printerInfo != null }

        // Counts the run of 0x0002 requests from position 6: the refused one plus status, history
        // and battery make 4.
        assertEquals(4, printer.requests.drop(6).takeWhile { it == 0x0002 }.size)
        assertEquals(7, service.printerInfo!!.mode)
    }

    @Test
    fun packetsThatArriveTogetherOrSplitComeOutWhole() {
        // The socket comes straight from a shadow device, so no service or connection sequence is
        // involved.
        val socket = ShadowBluetoothDevice.newInstance(StandInPrinterLink.ADDRESS)
            .createRfcommSocketToServiceRecord(BluetoothUuids.SPP_UUID)
        // A separate sender instance, so the reader's packets reach only this test's task.
        val sender = WeldevikCommandSender()
        // Synchronized because the reader thread adds packets while the test thread reads the
        // list.
        val packets = Collections.synchronizedList(ArrayList<List<Byte>>())
        // Each whole packet the reader assembles arrives through onResponse of the active request.
        sender.activeRequest = object : WeldevikTask(2, sender) {
            override fun onConnectionLost() {}
            override fun onTimeout() {}
            override fun onResponse(bytes: ByteArray) { packets.add(bytes.toList()) }
        }
        // Bytes 2-3 of a packet give its length.
        val sent = listOf(8, 10, 12, 8, 9).mapIndexed { index, length ->
            ByteArray(length) { (index * 16 + it).toByte() }.also { it[2] = 0; it[3] = length.toByte() }
        }
        // Bytes written to the feeder are what the socket's inputStream returns to the reader.
        val feeder = shadowOf(socket).inputStreamFeeder
        val input = socket.inputStream
        // start() runs the reader on its own thread, which consumes the input as it comes.
        BtSocketReader(socket, sender).start()
        // One read each: the start of a packet; its end, the next packet and the start of a third;
        // the third's end; two whole packets.
        for (chunk in listOf(sent[0].copyOf(5), sent[0].copyOfRange(5, 8) + sent[1] + sent[2].copyOf(6),
            sent[2].copyOfRange(6, 12), sent[3] + sent[4])) {
            // The chunk sizes are 5, 3 + 10 + 6 = 19, 6 and 8 + 9 = 17 bytes.
            feeder.write(chunk)
            feeder.flush()
            // Waits until the reader has taken everything, so each chunk reaches it as a separate
            // read.
            StandInPrinterLink.await { input.available() == 0 }
        }
        StandInPrinterLink.await { packets.size >= sent.size }

        // Checks both the order and the bytes of all five packets.
        assertEquals(sent.map { it.toList() }, packets)
    }

    @Test
    fun printImageIsSentInChunksOfThePrintersSize() {
        // The printer takes image data in 900-byte chunks.
        val (device, printer) = StandInPrinterLink.attach { chunkSize = 900 }
        connect(device)
        StandInPrinterLink.await { service.printerInfo != null }
        // Stopping first and waiting for busy to clear keeps the connection sequence from
        // overlapping this task.
        service.stopped = true
        StandInPrinterLink.await { !sender.busy }

        // The settings activity only gives PrintController an activity.
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // 2000 bytes cycling through 0..250, so a chunk out of place shows up as a mismatch.
        val image = ByteArray(2000) { (it % 251).toByte() }
        var result: PrinterStatus? = null
        val callback = PrinterResultCallback { status, _ -> result = status }
        // Uses deviceInfo and clientInfo from the connection sequence; !! throws if the sequence
        // did not complete.
        sender.activeRequest = SendPrintImageTask(image, 1, sender.deviceInfo!!, sender.clientInfo!!,
            DispatchHolder(PrintController(activity), Date(), 4), sender)
        // beginRequest sends the active request; the outcome comes back through the callback.
        sender.beginRequest(callback)
        StandInPrinterLink.await { result != null }

        assertEquals(PrinterStatus.OK, result)
        // The printer records the declared image size of 2000, not the 2700 bytes it received.
        assertEquals(image.size, printer.imageSize)
        // Three chunks of 900 bytes, the last padded with zeros.
        val received = printer.image.toByteArray()
        // Worked: ceil(2000 / 900) = 3 chunks, 3 x 900 = 2700 bytes, with the last 700 as padding.
        assertEquals(2700, received.size)
        assertArrayEquals(image, received.copyOf(image.size))
        assertTrue(received.copyOfRange(image.size, received.size).all { it == 0.toByte() })
    }

    @Test
    @Config(shadows = [PrinterOffDevice::class])
    fun failedConnectionIsRetriedThenReported() {
        val (device, _) = StandInPrinterLink.attach()
        // The same socket the device handed out in attach, which the app also gets when it
        // connects.
        val socket = device.createRfcommSocketToServiceRecord(BluetoothUuids.SPP_UUID)
        // Robolectric's socket throws the set exception once it is closed.
        socket.close()
        shadowOf(socket).setConnectException(IOException("printer off"))
        val errors = ArrayList<BluetoothError>()
        // Only onStatus records anything, so errors holds exactly the status codes reported.
        service.btcService.listener = object : PrinterDeviceListener {
            override fun onAutoConnect() {}
            override fun onDevicesChanged() {}
            override fun onStatus(code: BluetoothError) { errors.add(code) }
            override fun onDeviceFound(device: BluetoothDevice, state: ConnectionState) {}
            override fun onConnected() {}
            override fun onDisconnected() {}
            override fun onError() {}
            override fun onReady() {}
            override fun onFinish() {}
        }
        service.btcService.autoConnect = true
        service.btcService.connect(device)
        // Waits for the first reported error, whatever retries come before it.
        StandInPrinterLink.await { errors.isNotEmpty() }

        // A single SOCKET_CONNECT_FAILED, with no other status reported before it.
        assertEquals(listOf(BluetoothError.SOCKET_CONNECT_FAILED), errors)
        // The service does not keep the device after the failure.
        assertEquals(null, service.btcService.device)
    }

    @Test
    fun unansweredRequestTimesOut() {
        val (device, printer) = StandInPrinterLink.attach()
        connect(device)
        StandInPrinterLink.await { service.printerInfo != null }
        service.stopped = true
        StandInPrinterLink.await { !sender.busy }
        // The number of requests answered so far, so the next wait sees the new query arrive.
        val answered = printer.requests.size

        // A light pattern query the printer never answers.
        printer.silent.add(0x3004)
        var result: PrinterStatus? = null
        val sink = object : app.bluetooth.PrinterResultListener {
            override fun onModel(value: Any) {}
            override fun onResult(communicationResult: PrinterStatus, value: WeldevikError?) { result = communicationResult }
        }
        // A light request with -1 and the sink as its listener.
        sender.activeRequest = LedCommand(sender, sink, -1)
        sender.beginRequest(sink)
        // Waits until the printer has received the query, so the timeout runs only after the send.
        StandInPrinterLink.await { printer.requests.size > answered }
        // Moves the main looper clock 16 s forward at once instead of waiting for real time to
        // pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))

        assertEquals(PrinterStatus.OPERATION_TIMEOUT, result)
        // The sender is free again after the timeout, so another request can begin.
        assertEquals(false, sender.busy)
    }
}

/** A printer that is off also refuses the app's fallback channel socket (a hidden API Robolectric lacks). */
@Implements(BluetoothDevice::class)
class PrinterOffDevice : ShadowBluetoothDevice() {
    /**
     * Replaces the hidden channel method: the channel is ignored and the SPP socket is returned,
     * so the fallback meets the same connect exception.
     */
    @Implementation
    fun createRfcommSocket(@Suppress("UNUSED_PARAMETER") channel: Int): BluetoothSocket =
        createRfcommSocketToServiceRecord(BluetoothUuids.SPP_UUID)
}
