/*
 * Shows the devices found over Bluetooth and lets the user pick and connect to a printer, while
 * acting as the PrinterDeviceListener of the shared connection service. onCreate binds the views,
 * starts the service (on Android 12 and later only when BLUETOOTH_SCAN is granted), registers this
 * activity as the btcService listener, builds the device list and wires the cancel, connect and
 * settings buttons. Service callbacks are posted to the UI thread through runOnUiThread, using
 * runnables that take an integer case selector. The adapter shows btcService.foundDevices
 * directly, so every change to that list is followed by notifyDataSetChanged or a rebuilt adapter.
 * onResume subscribes to the event bus, onPause disposes that subscription, and onDestroy stops
 * the service under the same permission check used to start it.
 */
package com.elsadex.instaxsquarelink.ui.settings

import app.bridge.CallbackAdapter
import app.crop.DispatchRunnable as ActionRunnable
import app.adapter.SectionAdapter
import views.ViewLookup as UiUtils
import app.gesture.SwitchDispatcher as ResultCallback
import app.device.connection.ScreenBackCallback as ActivityAction
import databinding.BluetoothConnectionBinding as ActivityBinding
import app.imageeditor.ui.ActionRunnable as ErrorRunnable
import handlers.EventHandler
import app.device.connection.BluetoothClickListener as ConnectionClickListener
import app.device.connection.ConnectionState
import app.device.connection.ConnectionUiUpdater as ConnectionUiRunnable
import app.device.connection.DeviceItemListener
import app.print.StatusFilterMapper
import io.reactivex.android.schedulers.AndroidSchedulers
import app.bluetooth.PrinterDeviceListener
import io.reactivex.internal.disposables.DisposableHelper
import app.rx.operators.CallbackSubscriber as ConsumerObserver
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Build
import android.os.Bundle
import android.support.v4.media.a_2
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Q_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.rx.operators.EmitSource as ObservableOperator
import com.elsadex.instaxsquarelink.R
import compat.ColorCompat
import base.HostActivity
import bluetooth.service.BluetoothService
import app.bluetooth.BluetoothError
import app.dispatch.ConnectionState as ConnectionLink
import android.content.Intent
import app.callelix.EventBus

class BluetoothConnectionActivity : HostActivity(), PrinterDeviceListener {
    /**
     * Assigned only in onCreate, after every required view has been found; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityBinding
    /**
     * Stays null until setupDeviceList first runs, which is why the refresh calls use a safe call.
     */
    var adapter: SectionAdapter? = null
    /**
     * This class only reads it, in onAutoConnect; while it is null, auto-connect does nothing.
     */
    var selectedDevice: BluetoothDevice? = null
    /**
     * Taken from the "isFromGuidance" intent extra, with false as the default when the extra is
     * absent.
     */
    var fromGuidance = false
    /**
     * Set in onResume and disposed in onPause; disposing does not null the field, and the next
     * onResume overwrites it.
     */
    var subscription: ConsumerObserver? = null
    var connectionState = ConnectionState.NOT_CONNECTED

    /**
     * The btcService of this service holds the found-device list, the discovery controls and the
     * listener slot that this activity fills.
     */
    val connectionManager: BluetoothService = a_2.q()

    /**
     * Registered while the field is initialised, because registerForActivityResult must be called
     * before the activity reaches STARTED.
     */
    val activityResultLauncher: ActivityResultLauncher<*> =
        registerForActivityResult(Q_2<Intent, Any?>(2), ResultCallback(2))

    /**
     * Returns the same launcher under a typed view, so each access creates no new registration.
     */
    val enableBluetoothLauncher: ActivityResultLauncher<Intent>
        @Suppress("UNCHECKED_CAST")
        get() = activityResultLauncher as ActivityResultLauncher<Intent>

    override fun onAutoConnect() {
        // Reconnect to the selected device, if one is known
        val device = selectedDevice
        if (device != null) {
            connectionManager.btcService.connect(device)
        }
    }

    override fun onDevicesChanged() {
        // The rows come from btcService.foundDevices, so this only redraws; it does not copy or
        // rebuild the list.
        adapter?.notifyDataSetChanged()
    }

    override fun onStatus(error: BluetoothError) {
        // Once the activity is finishing or destroyed, no UI work is posted. The runnable gets
        // error.ordinal + 1, so the first BluetoothError constant selects case 1.
        if (!isFinishing && !isDestroyed) {
            runOnUiThread(ErrorRunnable(error.ordinal + 1, this))
        }
    }

    override fun onDeviceFound(device: BluetoothDevice, dataService: ConnectionLink) {
        // Case 8, with the device and its data service passed to the runnable for handling on the
        // UI thread.
        runOnUiThread(ActionRunnable(this, 8, device, dataService))
    }

    override fun onConnected() {
        // Case 3 is the same UI update that onCreate and onError post; after connecting, scanning
        // is stopped.
        runOnUiThread(ConnectionUiRunnable(3, this))
        connectionManager.btcService.stopDiscovery()
    }

    override fun onDisconnected() {
        runOnUiThread(ConnectionUiRunnable(4, this))
    }

    /**
     * Recovers by starting a fresh scan: clears the stopped flag if set, empties the found list,
     * rebuilds the adapter over the now empty list and only then restarts discovery, so new finds
     * land in the list the new adapter shows.
     */
    override fun onError() {
        val service = connectionManager
        if (service.stopped) {
            service.stopped = false
            adapter?.notifyDataSetChanged()
        }
        // Must come before setupDeviceList, or the rebuilt adapter would still show devices from
        // the failed attempt.
        service.btcService.foundDevices.clear()
        setupDeviceList()
        service.btcService.startDiscovery()
        runOnUiThread(ConnectionUiRunnable(3, this))
    }

    override fun onReady() {
        // Case 0 of the UI runnable signals readiness; onFinish posts case 1.
        runOnUiThread(ConnectionUiRunnable(0, this))
    }

    override fun onFinish() {
        runOnUiThread(ConnectionUiRunnable(1, this))
    }

    override fun onBackPressed() {
        // Sends back presses through the dispatcher, so the callback registered at the end of
        // onCreate (ActivityAction case 1) handles them.
        onBackPressedDispatcher.onBackPressed()
    }

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent and attachToRoot false; the root becomes the content view once
        // every lookup succeeds.
        val view = layoutInflater.inflate(2131558438, null, false)
        // missingId always holds the ID being checked next. If any lookup returns null, the
        // nesting falls through to the throw below, which names that ID. Three of the looked-up
        // TextViews are only checked for presence and are not stored in the binding.
        var missingId = 2131361964
        if ((UiUtils.findChildViewById(2131361964, view) as TextView?) != null) {
            missingId = 2131361965
            val titleText = UiUtils.findChildViewById(2131361965, view) as TextView?
            if (titleText != null) {
                missingId = 2131361966
                val subtitleText = UiUtils.findChildViewById(2131361966, view) as TextView?
                if (subtitleText != null) {
                    missingId = 2131361967
                    if ((UiUtils.findChildViewById(2131361967, view) as TextView?) != null) {
                        missingId = 2131362047
                        val cancelButton = UiUtils.findChildViewById(2131362047, view) as Button?
                        if (cancelButton != null) {
                            missingId = 2131362110
                            val connectButton = UiUtils.findChildViewById(2131362110, view) as Button?
                            if (connectButton != null) {
                                missingId = 2131362889
                                val deviceList = UiUtils.findChildViewById(2131362889, view) as RecyclerView?
                                if (deviceList != null) {
                                    missingId = 2131362969
                                    val progressBar = UiUtils.findChildViewById(2131362969, view) as ProgressBar?
                                    if (progressBar != null) {
                                        missingId = 2131363092
                                        if ((UiUtils.findChildViewById(2131363092, view) as TextView?) != null) {
                                            binding = ActivityBinding(
                                                view as ConstraintLayout,
                                                titleText,
                                                subtitleText,
                                                cancelButton,
                                                connectButton,
                                                deviceList,
                                                progressBar
                                            )
                                            setContentView(binding.root as ConstraintLayout)
                                            // The current field value (false) serves as the
                                            // default.
                                            fromGuidance = intent.getBooleanExtra("isFromGuidance", fromGuidance)
                                            val service = connectionManager
                                            // On API 31 and later the runtime BLUETOOTH_SCAN
                                            // permission must be granted (0 is
                                            // PackageManager.PERMISSION_GRANTED); older versions
                                            // start the service without this check.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                                if (ColorCompat.checkSelfPermission(
                                                        this,
                                                        "android.permission.BLUETOOTH_SCAN"
                                                    ) == 0
                                                ) {
                                                    service.startService()
                                                }
                                            } else {
                                                service.startService()
                                            }
                                            // While pairing, an ongoing connect only marks
                                            // awaitingBond; otherwise the auto-connect is
                                            // triggered.
                                            if (service.btcService.pairing) {
                                                val btcService = service.btcService
                                                if (btcService.connecting) {
                                                    btcService.awaitingBond = true
                                                } else {
                                                    // This runs on whichever listener was registered
                                                    // before, because the next step replaces it with
                                                    // this activity.
                                                    btcService.listener?.onAutoConnect()
                                                }
                                            }
                                            // From here on, every service callback above reaches
                                            // this activity.
                                            service.btcService.listener = this
                                            setupDeviceList()
                                            // Posted to the UI queue, so it runs after onCreate
                                            // returns.
                                            runOnUiThread(ConnectionUiRunnable(3, this))
                                            (binding.cancel as Button).setOnClickListener(ConnectionClickListener(0, this))
                                            (binding.connect as Button).setOnClickListener(ConnectionClickListener(1, this))
                                            (binding.settings as TextView).setOnClickListener(ConnectionClickListener(2, this))
                                            // With Bluetooth on, scanning is stopped. If the
                                            // service is stopped, the remembered printer is taken
                                            // from the bonded devices and added to the list at
                                            // most once: the loop breaks at the first match.
                                            if (BluetoothAdapter.getDefaultAdapter().isEnabled) {
                                                connectionManager.btcService.stopDiscovery()
                                                if (service.stopped) {
                                                    // Add the remembered printer from the bonded devices
                                                    val iterator = service.btcService.getBondedWeldevikDevices().iterator()
                                                    while (iterator.hasNext()) {
                                                        val device = iterator.next() as BluetoothDevice
                                                        // With deviceInfo null, the right side is null and
                                                        // no address matches, so nothing is added.
                                                        if (device.address == service.deviceInfo?.second &&
                                                            !service.btcService.foundDevices.contains(device)
                                                        ) {
                                                            service.btcService.foundDevices.add(device)
                                                            adapter?.notifyDataSetChanged()
                                                            break
                                                        }
                                                    }
                                                }
                                            }
                                            // Bound to this activity's lifecycle, so the callback
                                            // is removed when the activity is destroyed.
                                            onBackPressedDispatcher.addCallback(this, ActivityAction(this, 1))
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required view was missing; the resource name is resolved for the
        // message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroy() {
        // Mirrors the start condition in onCreate, so stopService runs only when startService
        // could have run.
        val service = connectionManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ColorCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") == 0) {
                service.stopService()
            }
        } else {
            service.stopService()
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        val current = subscription
        if (current != null) {
            // Ends the bus subscription while the activity is not in the foreground.
            DisposableHelper.dispose(current)
        }
    }

    override fun onResume() {
        super.onResume()
        // Chain built on the bus subject: a filter stage (ObservableOperator case 0), then a map
        // stage (case 1), then delivery on the main thread to an observer that wraps EventHandler
        // case 10. A new chain is built on every resume, and the dispose in onPause keeps them
        // from stacking up.
        val bus = EventBus.subject
        val filtered = ObservableOperator(bus, StatusFilterMapper.printerInfoFilter, 0)
        val observable = ObservableOperator(filtered, StatusFilterMapper.printerInfoMapper, 1).observeOn(AndroidSchedulers.mainThread())
        val observer = ConsumerObserver(CallbackAdapter(EventHandler(10), 4))
        observable.subscribe(observer)
        subscription = observer
    }

    fun setupDeviceList() {
        // Builds a new adapter on every call, over the same foundDevices list; each row gets a
        // DeviceItemListener in case 0.
        adapter = SectionAdapter(
            connectionManager.btcService.foundDevices,
            R.layout.item_section_devices,
            DeviceItemListener(this, 0)
        )
        // The layout manager is replaced along with the adapter each time.
        val manager = LinearLayoutManager(this)
        (binding.devices as RecyclerView).layoutManager = manager
        (binding.devices as RecyclerView).adapter = adapter
    }

    companion object {
        /** Request code of the enable-Bluetooth prompt. */
        const val DEFAULT_VALUE = 1
    }
}
