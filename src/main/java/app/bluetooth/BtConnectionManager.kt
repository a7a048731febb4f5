/*
 * Finds, pairs and connects to printers whose names pass isWeldevikDevice. The init block
 * registers one BtEventReceiver for five adapter and device broadcasts, and that receiver drives
 * the flow. Found printers go into foundDevices, a finished discovery restarts while
 * discoveryRetries remains, and a matching or newly bonded device is passed to connect. connect
 * starts a BluetoothConnectThread for a bonded device or posts a ConnectRunnable for an unbonded
 * one. retryConnection feeds failures back into connect until connectRetries runs out, then
 * onConnectionError resets the state and informs the listener.
 */
package app.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import app.bluetooth2.BluetoothConnectThread
import app.connect.ConnectRunnable
import app.device.connection.TypedHolder
import app.dispatch.ConnectionState
import app.logging.Logger
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication

class BtConnectionManager(val app: WeldevikSquareLinkApplication) {

    var pairing: Boolean = false
    var awaitingBond: Boolean = false
    var connecting: Boolean = false
    var autoConnect: Boolean = false
    var link: ConnectionState? = null
    var device: BluetoothDevice? = null
    var address: String? = null
    internal var discoveryRetries: Int = 3
    internal var connectRetries: Int = 3
    var listener: PrinterDeviceListener? = null
    val foundDevices = ArrayList<BluetoothDevice>()
    internal val connectCallback = TypedHolder(this)
    /**
     * Looked up from the system service on every access rather than cached.
     */
    val adapter: BluetoothAdapter
        get() {
            return (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        }

    init {
        val receiver = BtEventReceiver(this, 0)
        this.app.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        this.app.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
        this.app.registerReceiver(
            receiver,
            IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        )
        this.app.registerReceiver(receiver, IntentFilter(BluetoothDevice.ACTION_FOUND))
        this.app.registerReceiver(
            receiver,
            IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        )
    }

    /**
     * With the budget at 3, each call spends one, and each finished broadcast restarts discovery
     * while the budget is above 0: 3→2, 2→1, 1→0. The receiver then resets it to 3, so one request
     * gives three discovery rounds. If discovery is already running, the budget is set to 2 and
     * the listener hears onFinish instead.
     */
    fun startDiscovery() {
        if (adapter.isDiscovering) {
            discoveryRetries = 2
            listener?.onFinish()
        } else {
            discoveryRetries--
            val result = adapter.startDiscovery()
            print(result)
        }
    }

    fun stopDiscovery() {
        if (adapter.isDiscovering) {
            // Zeroing the budget makes the finished broadcast that follows the cancel end the loop
            // instead of restarting discovery.
            discoveryRetries = 0
            adapter.cancelDiscovery()
        } else {
            listener?.onDisconnected()
        }
    }

    /**
     * Synchronized because connect is reached both from the broadcast receiver and from
     * retryConnection.
     */
    @Synchronized
    fun connect(device: BluetoothDevice) {
        if (awaitingBond) {
            awaitingBond = false
            connecting = false
            connectRetries = 3
            listener?.onAutoConnect()
        }

        stopDiscovery()

        this.device = device

        if (device.bondState == BluetoothDevice.BOND_BONDED) {
            // Each bonded attempt spends one retry, and retryConnection compares this count
            // against zero.
            connectRetries--
            connecting = true
            Logger.log("BtcConnectionService, Connecting to device: ${device.address}")
            (connectCallback.instance as BtConnectionManager).run {
                try {
                    BluetoothConnectThread(device, this).start()
                } catch (e: Exception) {
                    // A failure to create or start the thread takes the same retry path as a
                    // failed socket.
                    retryConnection(BluetoothError.SOCKET_NOT_CONNECTED)
                }
            }
        } else {
            // An unbonded device goes to pairing instead. The bond-state broadcast calls connect
            // again once the receiver sees this device reach the bonded state it checks for.
            pairing = true
            Handler(Looper.getMainLooper()).post(
                ConnectRunnable(this, device, 28)
            )
        }
    }

    /**
     * From the default budget of 3, bonded attempts take the count to 2, 1 and 0. A failure with
     * the count at 1 and autoConnect off first removes the bond, and a failure at 0 or with no
     * device goes to onConnectionError.
     */
    fun retryConnection(error: BluetoothError) {
        if (connectRetries > 0 && device != null) {
            if (connectRetries == 1 && !autoConnect) {
                Logger.log("BtcConnectionService, remove pairing : ${device?.address}")
                // removeBond is a hidden API, so it is called through reflection
                val method = Class.forName("android.bluetooth.BluetoothDevice")
                    .getMethod("removeBond")
                val result = device?.let {
                    method.invoke(it) as Boolean
                }
            }

            Logger.log("BtcConnectionService, retry connection : ${device?.address}")
            device?.let {
                connect(it)
            }
        } else {
            onConnectionError(error)
        }
    }

    fun onConnectionError(error: BluetoothError) {
        Logger.log("BtcConnectionService, connection error : ${error.name}")
        connecting = false
        connectRetries = 3
        // Clearing address and device stops the receiver from matching later found or bonded
        // devices to this target.
        address = null
        device = null
        listener?.onStatus(error)
    }

    /** Set when the pairing screen asked for the connection that just came up. */
    var connectionRequested: Boolean = false

    /** The list the pairing screen shows: found printers plus the connected one. */
    val connectedDevices: ArrayList<BluetoothDevice>
        get() = foundDevices

    val bToothConnection: ConnectionState?
        get() = link

    fun pairedDevices(): ArrayList<BluetoothDevice> = getBondedWeldevikDevices()

    fun bluetoothAdapter(): BluetoothAdapter = adapter

    /** Closes the link to the printer and forgets the target; the listener hears onReady. */
    fun disconnect() {
        Logger.log("BtcConnectionService, disconnecting")
        // Cleared first, so a later discovery does not auto-connect. The socket is closed only
        // while connected, and the retry state is reset the same way onConnectionError resets it.
        autoConnect = false
        val socket = link?.socket
        if (socket != null && socket.isConnected) {
            socket.close()
        }
        connecting = false
        connectRetries = 3
        address = null
        device = null
        listener?.onReady()
    }

    fun getBondedWeldevikDevices(): ArrayList<BluetoothDevice> {
        return adapter.bondedDevices.toList().filter { isWeldevikDevice(it) } as ArrayList<BluetoothDevice>
    }

    companion object {

        /**
         * A null name gives false. All three substrings must appear, ignoring case, so "Weldevik-5
         * Android" passes while "Weldevik Android" does not.
         */
        fun isWeldevikDevice(device: BluetoothDevice): Boolean {
            return device.name?.let { name ->
                name.contains("weldevik", true)
                        && name.contains("android", true)
                        && name.contains("weldevik-5", true)
            } ?: false
        }
    }
}
