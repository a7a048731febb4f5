/*
 * Keeps one printer connection alive and runs a fixed setup sequence over it. Bluetooth events
 * arrive through the PrinterDeviceListener overrides. These set the connected, connecting and
 * pending flags, then set state and call doAction. doAction sends the request for the current step
 * with a ServiceCallback whose kind fixes the step that follows. handleResponse then advances
 * state on OK, drops the link on CONNECTION_LOSE, or posts a delayed ResponseRetry otherwise.
 * btcService must be assigned before startService or doAction runs, and every step after
 * connecting sends through the shared WeldevikCommandSender singleton.
 */
package bluetooth.service

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.Looper
import android.util.Log
import analytics.ConnectionEvent
import analytics.WeldevikAnalytics
import app.bluetooth.BluetoothError
import app.bluetooth.BtConnectionManager
import app.bluetooth.BtSocketReader
import app.bluetooth.WeldevikCommandSender
import app.bluetooth.PrinterDeviceListener
import app.bluetooth.PrinterStatus
import app.camera.net.ClientInfo
import app.common.DeviceAddress
import app.dispatch.ConnectionState
import app.dispatch.Dispatcher as ListenerRelay
import app.dispatch.PrintEditHelper
import app.callelix.EventBus
import app.weldevik.WeldevikError
import app.logging.Logger
import app.prefs.PreferenceStore
import app.printer.PrinterInfo
import app.printer.PrinterStatusBuilder
import app.util.PacketParser
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import kotlin.jvm.internal.Ref
import printer.weldevik.WeldevikResponseHandler
import printer.weldevik.PrintCommandHandler
import printer.weldevik.PrintStatusTask

/**
 * This is a state machine driven by doAction. After connecting, the steps run as INIT_WELDEVIK,
 * SET_FUNCTION_BTN_SETTING, GET_PRINTER_COLOR, GET_AUTO_SLEEP_SETTINGS, then GET_PRINTER_INFO,
 * each advanced by handleResponse.
 */
class BluetoothService : PrinterDeviceListener {
    /**
     * The step doAction runs next; it is lateinit, so startService, onStatus, onDeviceFound or
     * handleResponse must assign it before any read.
     */
    lateinit var state: ServiceAction
    /**
     * True from the moment AUTO_CONNECT asks btcService to connect until INIT_WELDEVIK runs or an
     * error or loss clears it; while true, AUTO_CONNECT starts no second attempt.
     */
    var connecting = false
    /**
     * Set when INIT_WELDEVIK starts the setup; together with connecting it keeps startService from
     * restarting a sequence that is already running.
     */
    var pending = false
    /**
     * Starts at 0, is set to -1 after an error or disconnect, and holds the value a kind 3
     * ServiceCallback reports.
     */
    var printerColor = 0
    /**
     * Must be assigned from outside before startService, doAction or the Bluetooth callbacks run;
     * only the connection property checks whether it is initialized.
     */
    lateinit var btcService:BtConnectionManager
    /**
     * Each post-connect step checks this flag and falls back to AUTO_CONNECT when it is false;
     * onDeviceFound sets it, and onConnectionLost, onReady and reset clear it.
     */
    var connected = false
    /**
     * Name and address of the linked printer; onDeviceFound also saves it as the last connected
     * device.
     */
    var deviceInfo: DeviceAddress? = null
    var printerInfo: PrinterInfo? = null
    /**
     * While this or sender.busy is true, GET_PRINTER_INFO and CONNECT re-post themselves every 100
     * ms instead of sending.
     */
    var stopped = false
    /**
     * Set by a kind 1 ServiceCallback to whether the reply's errorState is 0.
     */
    var enabled = false

    // Screens that talk to the printer themselves set stopped (under these names) so that the
    // keep-alive and printer-info steps wait until they are done.
    var isFlagSet: Boolean by this::stopped
    @set:JvmName("setIsRequestPending")
    var isRequestPending: Boolean by this::stopped
    var requestPending: Boolean by this::stopped
    var isBusy: Boolean by this::stopped
    val isConnected: Boolean
        get() = connected

    companion object{
        /**
         * Lazily built singleton; the constructor leaves btcService unassigned, so it must be set
         * before first use.
         */
        val instance by lazy { BluetoothService() }
        val TAG = "WeldevikBluetoothService"

        fun setConnectResult(service: BluetoothService, status: PrinterStatus, error: WeldevikError?, stateToNext: ServiceAction) =
            handleResponse(service, status, error, stateToNext)

        /**
         * Example: a kind 3 callback reporting OK sets state to GET_AUTO_SLEEP_SETTINGS, and
         * doAction sends that request at once on the calling thread.
         */
        fun handleResponse(service: BluetoothService, status: PrinterStatus, error: WeldevikError?, stateToNext: ServiceAction) {
            Logger.log("$TAG: onResponse, status: $status($error)")

            when {
                status === PrinterStatus.OK -> {
                    service.state = stateToNext
                    service.doAction()
                }
                status === PrinterStatus.CONNECTION_LOSE -> {
                    service.onConnectionLost()
                    // Cleared after onConnectionLost so the !connecting check in AUTO_CONNECT does
                    // not block the next attempt.
                    service.connecting = false
                    service.pending = false

                    WeldevikAnalytics.instance.logBluetoothDisconnect(ConnectionEvent.CONNECTION_LOST)
                    // ReconnectTask runs 1000 ms later on the main thread.
                    Handler(Looper.getMainLooper()).postDelayed(ReconnectTask(service, 0), 1000)

                }
                // A printer that is busy printing is given 10000 ms before the retry; any other
                // failure is retried after 100 ms.
                status === PrinterStatus.WELDEVIK_ERROR && error === WeldevikError.NOW_PRINTING_ERROR -> Handler(Looper.getMainLooper()).postDelayed(ResponseRetry(service, stateToNext, 0), 10000)
                else -> Handler(Looper.getMainLooper()).postDelayed(ResponseRetry(service, stateToNext, 1), 100)
            }
        }
    }

    override fun onAutoConnect() {
    }

    override fun onDevicesChanged() {
    }

    /**
     * On a Bluetooth error, clears the flags and the color and restarts at AUTO_CONNECT. Because
     * connecting is now false, a stored last device is connected again as long as autoConnect is
     * on.
     */
    override fun onStatus(error: BluetoothError) {

        Log.i("WeldevikApplication", "onError")

        Logger.log("$TAG onError: ${PacketParser.errorName(error)}, checkAndAutoConnectDevice")
        connecting = false
        pending = false
        printerColor = -1
        state = ServiceAction.AUTO_CONNECT
        doAction()
    }

    /**
     * A post-connect step with connected false switches to AUTO_CONNECT and recurses once.
     * AUTO_CONNECT recurses into INIT_WELDEVIK only when connected is true, so the two cannot
     * loop.
     */
    fun doAction() {
        // With autoConnect off, the flags are cleared but dispatch still continues; AUTO_CONNECT
        // then skips connecting because of its own autoConnect check.
        if (!btcService.autoConnect) {
            Log.i("WeldevikApplication", "doAction stopped")
            connecting = false
            pending = false
        }

        Log.i("WeldevikApplication", "doAction $state")
        when (state) {
            ServiceAction.AUTO_CONNECT -> {
                if(connected) {
                    state = ServiceAction.INIT_WELDEVIK
                    doAction()
                    return
                }
                pending = false
                // The pair's second element is taken as the device address; a null entry stops the
                // service.
                val pref = PreferenceStore.instance.lastConnectedDevice
                if(pref != null) {
                    if(!connecting) {
                        // Clears the connected state and posts PrinterInfoEvent(null) before the
                        // new attempt.
                        onConnectionLost()
                        if (btcService.autoConnect) {
                            connecting = true
                            val manager = btcService
                            val address = pref.second as String
                            manager.autoConnect = true
                            // Only bonded devices are connected directly; for an unknown address,
                            // the address is stored on the manager and discovery starts instead.
                            val device = manager.getBondedWeldevikDevices().firstOrNull { it.address == address }
                            if (device != null) {
                                Logger.log("BtcConnectionService, auto connect connecting: $address")
                                manager.connect(device)
                            } else {
                                Logger.log("BtcConnectionService, auto connect device not paired: $address")
                                manager.address = address
                                manager.startDiscovery()
                            }
                        }
                    }
                } else
                    stopService()
            }
            ServiceAction.INIT_WELDEVIK -> {
                connecting = false
                if(connected) {
                    pending = true
                    val sender = WeldevikCommandSender.instance
                    // Kind 2: an OK result moves on to SET_FUNCTION_BTN_SETTING.
                    val callback = ServiceCallback(this, 2)
                    // If the sender refuses the callback, nothing is started here and state stays
                    // INIT_WELDEVIK.
                    if (sender.canSend(callback)) {
                        sender.callback = callback
                        val task = WeldevikResponseHandler(sender, ListenerRelay(sender, callback, 12))
                        sender.activeRequest = task
                        // Marked busy before the task starts, so GET_PRINTER_INFO and CONNECT wait
                        // until it is cleared.
                        sender.busy = true
                        task.start()
                    }
                }
                else {
                    state = ServiceAction.AUTO_CONNECT
                    doAction()
                }
            }

            ServiceAction.SET_FUNCTION_BTN_SETTING -> if(connected) {
                val sender = WeldevikCommandSender.instance
                // Kind 4 falls into ServiceCallback's else branch, which leads to
                // GET_PRINTER_COLOR.
                val callback = ServiceCallback(this, 4)
                // If the sender is not ready, nothing is sent and state stays the same.
                if (sender.isReady(callback)) {
                    sender.activeRequest = PrintCommandHandler(sender, callback)
                    sender.beginRequest(callback)
                }
            } else {
                state = ServiceAction.AUTO_CONNECT
                doAction()
            }

            ServiceAction.GET_PRINTER_COLOR -> if(connected) {
                val sender = WeldevikCommandSender.instance
                // Kind 3: the printer color is stored, then the sequence moves on to
                // GET_AUTO_SLEEP_SETTINGS.
                val callback = ServiceCallback(this, 3)
                if (sender.isReady(callback)) {
                    sender.activeRequest = WeldevikResponseHandler(sender, callback)
                    sender.beginRequest(callback)
                }
            } else {
                state = ServiceAction.AUTO_CONNECT
                doAction()
            }

            ServiceAction.GET_AUTO_SLEEP_SETTINGS -> if(connected) {
                val sender = WeldevikCommandSender.instance
                // Kind 1 sets enabled and then moves on to GET_PRINTER_INFO.
                val callback = ServiceCallback(this, 1)
                // Sent directly, with no readiness check, unlike the steps above.
                sender.sendRequest(PrinterStatusBuilder(1), callback)
            } else {
                state = ServiceAction.AUTO_CONNECT
                doAction()
            }

            ServiceAction.GET_PRINTER_INFO -> if(connected) {
                val sender = WeldevikCommandSender.instance
                if(sender.busy || stopped) {
                    // Nothing is sent now; ReconnectTask is posted after 100 ms.
                    Handler(Looper.getMainLooper()).postDelayed(ReconnectTask(this, 1), 100)
                    return
                }
                // Two empty holders handed to PrintEditHelper together with this service.
                val statuses = Ref.ObjectRef<Any?>()
                val builder = Ref.ObjectRef<Any?>()
                val callback = PrintEditHelper(builder, 8, statuses, this)
                if(sender.canSend(callback)) {
                    sender.activeRequest = PrintStatusTask(sender, callback)
                    sender.beginRequest(callback)
                }
            } else {
                state = ServiceAction.AUTO_CONNECT
                doAction()
            }

            ServiceAction.CONNECT -> if(connected) {
                val sender = WeldevikCommandSender.instance
                if(sender.busy || stopped) {
                    Handler(Looper.getMainLooper()).postDelayed(ReconnectTask(this, 2), 100)
                    return
                }
                // A kind 0 callback hands its result to DelayedResponse 2000 ms later rather than
                // to handleResponse directly.
                val callback = ServiceCallback(this, 0)
                sender.sendRequest(PrinterStatusBuilder(4), callback)
            } else {
                state = ServiceAction.AUTO_CONNECT
                doAction()
            }
        }
    }

    /**
     * The sender is wired to the new link before connected is set and INIT_WELDEVIK starts.
     */
    override fun onDeviceFound(device: BluetoothDevice, dataService: ConnectionState) {
        Logger.log("$TAG onConnected: ${device.address}")
        Log.i("WeldevikApplication", "onConnected")

        val phoneCam = WeldevikCommandSender.instance
        val clientInfo = ClientInfo()
        clientInfo.mode = 2
        phoneCam.link = dataService
        phoneCam.clientInfo = clientInfo
        // Cleared for the new link.
        phoneCam.connectionLost = false
        // The sender must be attached to the data service before INIT_WELDEVIK sends through it.
        dataService.listener = phoneCam

        (dataService.socketReader as BtSocketReader?)?.callback = phoneCam

        deviceInfo = DeviceAddress(device.name, device.address)
        connected = true

        // Stored so that AUTO_CONNECT can reconnect to the same address later.
        PreferenceStore.instance.lastConnectedDevice = deviceInfo
        state = ServiceAction.INIT_WELDEVIK
        doAction()
    }

    override fun onConnected() {
        Log.i("WeldevikApplication", "onEnabled")
        // Auto-connect is on only when the adapter is enabled and appReady is false.
        btcService.autoConnect = BluetoothAdapter.getDefaultAdapter().isEnabled && !WeldevikSquareLinkApplication.appReady
        startService()
    }

    override fun onDisconnected() {
    }

    override fun onError() {
        Log.i("WeldevikApplication", "onDisabled")
        connecting = false
        pending = false
        // Auto-connect is turned off first, then the link is marked lost.
        stopService()
        onConnectionLost()
    }

    /**
     * Keeps deviceInfo and the stored last device, unlike onReady, so AUTO_CONNECT can reconnect.
     */
    fun onConnectionLost() {
        Log.i("WeldevikApplication", "onConnctionLoseOccured")
        connected = false
        printerInfo = null
        EventBus.router.post(PrinterInfoEvent(null))
    }

    /**
     * Forgets the printer entirely; with the stored device cleared, the next AUTO_CONNECT calls
     * stopService.
     */
    override fun onReady() {
        Log.i("WeldevikApplication", "onDisconnected")
        deviceInfo = null
        connected = false
        PreferenceStore.instance.lastConnectedDevice = null
        pending = false
        connecting = false
        printerColor = -1
        printerInfo = null
        EventBus.router.post(PrinterInfoEvent(null))
    }

    override fun onFinish() {
    }

    /** Looks for the printer: reconnects the last one, else starts a search. */
    fun startScan() = startService()

    /** The Bluetooth link of the printer connection. */
    fun getBleClient(): BtConnectionManager = btcService

    /** The printer's last reported state; null while no printer is connected. */
    val printerStatus: PrinterInfo? get() = printerInfo

    /** After a lost link the sequence starts over: nothing connecting, pending or connected. */
    fun reset() {
        // Leaves state, deviceInfo and printerInfo untouched and posts no event.
        connecting = false
        pending = false
        connected = false
    }

    /** The open link to the printer (socket and reader); null when there is none. */
    var connection: app.dispatch.ConnectionState?
        get() = if (this::btcService.isInitialized) btcService.link else null
        set(value) {
            // The value is dropped while btcService is unassigned.
            if (this::btcService.isInitialized) btcService.link = value
        }

    /**
     * Registers this service as btcService's listener so the Bluetooth callbacks arrive here.
     */
    fun startService() {
        Log.i("WeldevikApplication", "startService")
        btcService.autoConnect = BluetoothAdapter.getDefaultAdapter().isEnabled && !WeldevikSquareLinkApplication.appReady
        btcService.listener = this
        // Example: during INIT_WELDEVIK pending is true, so a call only refreshes autoConnect and
        // the listener.
        if(!connecting && !pending) {
            state = ServiceAction.AUTO_CONNECT
            doAction()
        }
    }

    fun stopService() {
        Log.i("WeldevikApplication", "stopService")
        // With autoConnect false, later doAction calls clear the flags and AUTO_CONNECT makes no
        // connect attempt.
        btcService.autoConnect = false
        btcService.startDiscovery()
    }
}
