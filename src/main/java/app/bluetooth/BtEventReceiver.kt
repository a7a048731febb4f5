/*
 * Routes broadcasts to one of three targets, chosen by kind. Kind 0 treats target as a
 * BtConnectionManager and drives its discovery and connection flow, 1 refreshes a
 * TopScreenActivity badge, and any other value calls refreshPulse on target. For kind 0, the
 * discovery-finished branch and startDiscovery form a loop that repeats discovery until the retry
 * budget is spent. discoveryCancelledForConnect marks a cancel made to connect to a found device,
 * so the finished broadcast caused by that cancel does not start another round.
 */
package app.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.appcompat.view.menu.MenuListItem
import app.logging.Logger
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity

class BtEventReceiver(val target: Any, private val kind: Int) : BroadcastReceiver() {

    // Set when discovery is cancelled to connect to the found target.
    private var discoveryCancelledForConnect = false

    @Override
    override fun onReceive(context: Context, intent: Intent?) {
        // The kind check runs before the cast, so each target type is cast only in its own branch.
        if (kind == 0) {
            val self = target as BtConnectionManager
            Logger.log("BtcConnectionService, BroadcastReceiver action: ${intent?.action}")

            // Also returns when intent is null, because the safe call then yields null.
            if (intent?.action == null) return

            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    if (self.adapter.isEnabled) {
                        Logger.log("BtcConnectionService, Bluetooth state changed: enabled")
                        self.listener?.onConnected()
                    } else {
                        Logger.log("BtcConnectionService, Bluetooth state changed: disabled")
                        self.listener?.onError()
                    }
                }
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> self.listener?.onFinish()
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    // Read and cleared together, so the flag affects only the next finished
                    // broadcast.
                    val cancelledForConnect = discoveryCancelledForConnect
                    discoveryCancelledForConnect = false
                    // retries are used up or discovery was cancelled
                    if (cancelledForConnect || self.discoveryRetries <= 0) {
                        // The retry budget is restored for the next round. Discovery restarts only
                        // when a target address is set, autoConnect is on and discovery was not
                        // cancelled to connect.
                        self.discoveryRetries = 3
                        self.listener?.onDisconnected()

                        if (!cancelledForConnect && self.address != null && self.autoConnect) {
                            self.startDiscovery()
                        }

                    } else {
                        // Retries remain, so discovery starts again and spends one more from the
                        // budget.
                        self.startDiscovery()
                    }
                }
                BluetoothDevice.ACTION_FOUND -> {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    if (device != null && BtConnectionManager.isWeldevikDevice(device)) {
                        // BluetoothDevice equality goes by address, so a device reported twice is
                        // listed once, and the listener hears only the first report.
                        if (!self.foundDevices.contains(device)) {
                            self.foundDevices.add(device)
                            self.listener?.onDevicesChanged()
                        }

                        if (self.address != null && self.address == device.address && self.autoConnect) {
                            // Set before stopDiscovery because the finished broadcast from that
                            // cancel arrives later and must see the flag.
                            discoveryCancelledForConnect = true
                            self.stopDiscovery()
                            self.connect(device)
                        }
                    }
                }
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

                    if (device != null) {
                        Logger.log("BtcConnectionService, Bluetooth device bond state changed: ${device.bondState}, ${device.address}")

                        // Only this bond state resumes a connection, and only for the device
                        // connect stored; bond changes of other devices are just logged.
                        if (device.bondState == 12) {
                            self.pairing = false
                            if (self.device?.address == device.address) {
                                self.stopDiscovery()
                                self.connect(device)
                            }
                        }
                    }
                }
            }
        } else if (kind == 1) {
            // Exceptions from the badge update are printed and swallowed, so onReceive returns
            // normally.
            try {
                (target as TopScreenActivity).updateBadgeVisibility()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            (target as MenuListItem.Divider).refreshPulse()
        }
    }
}
