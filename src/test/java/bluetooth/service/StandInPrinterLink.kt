package bluetooth.service

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.os.Looper
import app.bluetooth.WeldevikCommandSender
import app.bluetooth2.BluetoothUuids
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.util.ReflectionHelpers
import printer.standin.PrinterStandIn
import java.io.InputStream
import java.io.OutputStream
import java.time.Duration

/**
 * Puts the printer stand-in at the other end of a Robolectric Bluetooth device: a bonded printer
 * named as BtConnectionManager.isWeldevikDevice accepts, whose RFCOMM socket streams the stand-in
 * reads and writes, and a new one after the printer restarts. Also clears the link singletons left by an
 * earlier test.
 */
object StandInPrinterLink {
    const val ADDRESS = "00:11:22:33:44:55"

    fun attach(configure: PrinterStandIn.() -> Unit = {}): Pair<BluetoothDevice, PrinterStandIn> {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
            "android.permission.POST_NOTIFICATIONS",
        )
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        val device = ShadowBluetoothDevice.newInstance(ADDRESS)
        shadowOf(device).setName("WELDEVIK-5 (ANDROID)")
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(adapter).setBondedDevices(setOf(device))
        // The device hands out one socket; the app gets this same one when it connects.
        val socket = device.createRfcommSocketToServiceRecord(BluetoothUuids.SPP_UUID)
        val printer = PrinterStandIn(shadowOf(socket).outputStreamSink, shadowOf(socket).inputStreamFeeder)
        printer.configure()
        printer.radio = object : PrinterStandIn.Radio {
            private var next: BluetoothSocket? = null

            // Powered off, the printer has the device hand out a new socket, which connects once it is back on.
            override fun off() {
                ReflectionHelpers.setStaticField(ShadowBluetoothDevice::class.java, "bluetoothSocket", null)
                next = device.createRfcommSocketToServiceRecord(BluetoothUuids.SPP_UUID).also { shadowOf(it).blockConnect() }
            }

            override fun on(): Pair<InputStream, OutputStream> {
                val socket = shadowOf(next!!)
                socket.unblockConnect()
                return socket.outputStreamSink to socket.inputStreamFeeder
            }
        }
        printer.start()
        reset()
        return device to printer
    }

    /**
     * Clears the state the app's link singletons keep between tests. A request still running is cut
     * off, and its thread goes on through the singletons: a test that prints waits for the print's end.
     */
    fun reset() {
        WeldevikCommandSender.instance.apply {
            busy = false
            activeRequest = null
            connectionLost = false
            deviceInfo = null
            clientInfo = null
            link = null
        }
        BluetoothService.instance.apply {
            connected = false
            connecting = false
            pending = false
            stopped = false
            printerInfo = null
        }
    }

    /**
     * Runs the main looper, 20 ms of its clock at a time, until done() holds (the link works on its
     * own threads); at most [seconds] s.
     */
    fun await(seconds: Long = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
