package app.device.connection

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import app.bluetooth.PrinterResultCallback
import app.bluetooth.PrinterStatus
import app.bluetooth.WeldevikCommandSender
import app.dispatch.FilterListener
import app.weldevik.WeldevikError
import bluetooth.service.BluetoothService
import io.reactivex.disposables.Disposable
import printer.weldevik.FirmwareUpdateCameraTask
import kotlin.jvm.internal.Ref
import kotlin.reflect.KMutableProperty0

/** The firmware update's subscription to the bus, kept in the settings screen. */
typealias DisposableHolder = KMutableProperty0<Disposable?>

fun DisposableHolder.current(): Disposable? = get()

fun DisposableHolder.replace(disposable: Disposable?) = set(disposable)

/** Receives the final status and printer error of the firmware update. */
typealias ResultReporter = (Any?, Any?) -> Any

/**
 * Uploads the checked firmware file [payload] to the printer with FirmwareUpdateCameraTask. The
 * service's own requests pause meanwhile; while the sender is busy (or off the main thread) this
 * is tried again 100 ms later on the main thread. The result goes to DelayedDialogTask on the UI thread.
 */
fun continueFirmwareUpdate(
    seconds: Int,
    activity: Activity,
    progressDialog: Dialog,
    dialog: Dialog,
    button: Button,
    statusView: TextView,
    deviceName: String,
    dataRef: Ref.ObjectRef<*>,
    updater: FilterListener,
    payload: ByteArray,
) {
    val sender = WeldevikCommandSender.instance
    val service = BluetoothService.instance
    service.stopped = true
    // The request and its task belong on the main thread (the file is read on a worker thread).
    if (sender.busy || Looper.myLooper() != Looper.getMainLooper()) {
        Handler(Looper.getMainLooper()).postDelayed(
            DelayedDialogTask(seconds, activity, progressDialog, dialog, button, statusView, deviceName, dataRef, updater, payload),
            100L
        )
        return
    }
    val callback = object : PrinterResultCallback {
        override fun onResult(communicationResult: PrinterStatus, value: WeldevikError?) {
            service.stopped = false
            activity.runOnUiThread(
                DelayedDialogTask(communicationResult, button, updater, seconds, progressDialog, activity, value, dialog, statusView, deviceName)
            )
        }
    }
    if (sender.isReady(callback)) {
        // The program number is the header's, as the printer will report it after restarting.
        val programNumber = ((payload[4].toInt() and 0xFF) shl 8) or (payload[5].toInt() and 0xFF)
        val ui = ArrowClickListener(activity, Ref.IntRef(), dataRef, statusView, deviceName)
        sender.activeRequest = FirmwareUpdateCameraTask(payload, programNumber, sender.deviceInfo!!, sender.clientInfo!!, ui, sender)
        sender.beginRequest(callback)
    }
}
