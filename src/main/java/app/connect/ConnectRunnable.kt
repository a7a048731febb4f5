package app.connect

import android.bluetooth.BluetoothDevice
import app.bluetooth.BtConnectionManager

/**
 * Kind 28: asks the system to pair with the device; BtConnectionManager connects once the bond
 * state broadcast reports it bonded.
 */
class ConnectRunnable(private val manager: BtConnectionManager, private val device: BluetoothDevice, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 28 && !device.createBond()) {
            manager.pairing = false
        }
    }
}
