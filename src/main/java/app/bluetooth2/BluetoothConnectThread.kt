/*
 * Opens an RFCOMM connection to one Bluetooth device on its own thread and reports the outcome to
 * the BtConnectionManager it was given. run() calls connectSocket(), which fills the socket field
 * and returns whether connect() succeeded. run() reads that field only after a true result.
 * Success resets the manager's pending fields, attaches the socket to its link and notifies its
 * listener, while failure asks the manager to retry. All of this, the listener call included, runs
 * on this thread.
 */
package app.bluetooth2

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import app.bluetooth.BluetoothError
import app.bluetooth.BtConnectionManager
import app.dispatch.ConnectionState
import app.logging.Logger2
import java.io.IOException
import java.util.UUID

class BluetoothConnectThread(val device: BluetoothDevice, val eventListener: BtConnectionManager) :
        Thread() {

    /**
     * Written only by connectSocket(). After a failed attempt it may hold a closed socket, so
     * run() uses it only when connectSocket() returned true.
     */
    var socket: BluetoothSocket? = null
    /**
     * Always true, so connectSocket() takes the secure branch: the SPP service record first, then
     * the reflective createRfcommSocket on channel 1.
     */
    val secure = true
    val uuid: UUID = BluetoothUuids.SPP_UUID

    init {
        try {
            val uuids = device.uuids
            if (uuids != null) {
                val size = uuids.size
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Logger2.log("Error on thread constructor")
            eventListener.retryConnection(BluetoothError.SOCKET_CONNECT_FAILED)
        }
    }

    override fun run() {
        val connectionListener = eventListener
        val uuid2 = this.uuid
        super.run()
        if (connectSocket(device, uuid2, secure)) {
            Logger2.debug("eventListener success")
            if (socket != null) {
                Logger2.log("BtcConnectionService, connected to device : " + device.address)
                // Once a connection is made, the manager's pending target is cleared and
                // connectRetries is set back to 3.
                connectionListener.address = null
                connectionListener.device = null
                connectionListener.connectRetries = 3
                // With no link yet, a new ConnectionState gets the socket with both streams set to
                // null before attachSocket(). An existing link is reused and only has the new
                // socket attached.
                if (connectionListener.link == null) {
                    val bluetoothSocket = socket!!
                    connectionListener.link = ConnectionState(6).apply {
                        this.socket = bluetoothSocket
                        inputStream = null
                        outputStream = null
                        attachSocket(bluetoothSocket)
                    }
                } else {
                    connectionListener.link!!.attachSocket(socket!!)
                }
                // connecting is cleared before the listener is called, so the listener already
                // sees the attempt as finished.
                connectionListener.connecting = false
                val connectionState = connectionListener.link
                if (connectionState != null) {
                    connectionListener.listener?.onDeviceFound(device, connectionState)
                    return
                }
                return
            }
            return
        }
        // retryConnection gets SOCKET_CONNECT_FAILED whichever step inside connectSocket() failed.
        Logger2.debug("eventListener failed")
        connectionListener.retryConnection(BluetoothError.SOCKET_CONNECT_FAILED)
    }

    private fun connectSocket(bluetoothDevice: BluetoothDevice, uuid: UUID, eventListener: Boolean): Boolean {
        try {
            if (eventListener) {
                socket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid)
            } else {
                socket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(uuid)
            }
            if (socket == null) {
                return false
            }
            // connect() blocks this thread until the link is up or throws IOException, which leads
            // into the fallback below.
            socket?.connect()
        } catch (fallbackException: IOException) {
            // The failed socket is closed before a second one is made. The secure path then calls
            // the non-public createRfcommSocket(int) by reflection with channel 1 instead of
            // looking up a service record.
            try {
                socket?.close()
            } catch (closeException: IOException) {
                closeException.printStackTrace()
            }
            try {
                if (eventListener) {
                    val fallbackMethod = bluetoothDevice.javaClass.getMethod(
                        "createRfcommSocket",
                        Int::class.javaPrimitiveType!!
                    )
                    socket = fallbackMethod.invoke(bluetoothDevice, 1) as BluetoothSocket
                } else {
                    val insecureFallbackMethod = bluetoothDevice.javaClass.getMethod(
                        "createInsecureRfcommSocketToServiceRecord",
                        UUID::class.java
                    )
                    socket = insecureFallbackMethod.invoke(bluetoothDevice, uuid) as BluetoothSocket
                }
                socket?.connect()
            } catch (exception: Exception) {
                exception.printStackTrace()
                try {
                    socket?.close()
                } catch (closeException: IOException) {
                    closeException.printStackTrace()
                }
                return false
            }
        }
        // Reached when either the first connect() or the fallback connect() returned normally.
        return true
    }
}
