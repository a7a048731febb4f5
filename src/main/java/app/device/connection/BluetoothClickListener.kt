/*
 * Handles clicks on the Bluetooth connection screen, with kind choosing the action. Kind 0
 * schedules a disconnect, finishes the screen and logs it. Kind 1 unbonds stale paired devices,
 * rebuilds the found list from the bonded ones left, starts discovery and logs the device count.
 * Any other kind gets Bluetooth turned on, or reports an adapter that is already on.
 */
package app.device.connection

import analytics.ConnectionEvent as ActionEvent
import analytics.AnalyticsEvent as ScreenEvent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.elsadex.instaxsquarelink.ui.settings.BluetoothConnectionActivity
import analytics.properties.EventProperties as EventParams
import providers.Providers
import tracking.LoggerProvider
import java.lang.reflect.InvocationTargetException

class BluetoothClickListener(
    @JvmField val kind: Int,
    @JvmField val activity: BluetoothConnectionActivity,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val host = activity
        when (kind) {
            0 -> {
                // The ConnectionUiUpdater kind 2 step is posted before finish(), so it still runs
                // 500 ms later on the main thread; it disconnects and may open the top screen.
                Handler(Looper.getMainLooper()).postDelayed(ConnectionUiUpdater(2, host), 500)
                host.finish()
                LoggerProvider.logger().logBluetoothDisconnect(ActionEvent.APP_DISCONNECT)
            }

            1 -> {
                host.runOnUiThread(ConnectionUiUpdater(3, host))
                val manager = host.connectionManager
                val service = manager.btcService
                val savedDevice = Providers.preferenceStore().savedDevice()
                var selectedAddress: String? = null
                val savedAddress: String? = savedDevice?.second as String?
                val selected = host.selectedDevice
                if (selected != null) {
                    selectedAddress = selected.address
                }

                // Unpairs every bonded device except the saved and the selected one.
                for (bluetoothDevice: BluetoothDevice in service.pairedDevices()) {
                    if (bluetoothDevice.address != savedAddress &&
                        bluetoothDevice.address != selectedAddress && bluetoothDevice.bondState == BluetoothDevice.BOND_BONDED
                    ) {
                        try {
                            // removeBond is reached by reflection and its Boolean result is
                            // dropped; an InvocationTargetException thrown inside it is printed
                            // and the loop moves on.
                            Class.forName("android.bluetooth.BluetoothDevice").getMethod("removeBond").invoke(
                                bluetoothDevice,
                            ) as Boolean
                        } catch (e1: InvocationTargetException) {
                            e1.printStackTrace()
                        }
                    }
                }
                val refreshed = manager.btcService
                val found = refreshed.foundDevices
                // The found list is cleared and refilled from pairedDevices() after the unbond
                // loop, and the listener is told so the shown list follows.
                found.clear()
                found.addAll(refreshed.pairedDevices())
                val listener = refreshed.listener
                listener?.onDevicesChanged()
                host.connectionManager.btcService.startDiscovery()
                val logger = LoggerProvider.logger()
                val size = manager.btcService.foundDevices.size
                val enabled = logger.enabled
                val event = ScreenEvent.BT_SEARCH
                // The Bundle logger runs only when the tracking logger is enabled, while the
                // EventParams logger runs on every search; with 3 devices both record device_count
                // 3.
                if (enabled) {
                    val bundleLogger = Providers.bundleLogger()
                    val bundle = Bundle()
                    bundle.putInt("device_count", size)
                    bundleLogger.logEvent(event, bundle)
                }
                val paramsLogger = com.bumptech.glide.d_2.m()
                val params = EventParams()
                params.put(size, "device_count")
                paramsLogger.logEvent(event, params)
            }

            else -> {
                // From API 33 (TIRAMISU) the system enable dialog is launched, since
                // adapter.enable() is deprecated there; older versions enable an off adapter in
                // place and send onConnected for one that is already on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val intent =
                        Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE,
                        )
                    host.enableBluetoothLauncher.launch(intent)
                } else {
                    val service = host.connectionManager.btcService
                    val adapter: BluetoothAdapter = service.bluetoothAdapter()
                    if (!adapter.isEnabled) {
                        adapter.enable()
                    } else {
                        val listener = service.listener
                        listener?.onConnected()
                    }
                }
            }
        }
    }
}
