/*
 * Runnable carrying one step of a firmware update dialog flow, and each of the two constructors
 * fixes kind. Kind 0 carries firmware bytes and a ref and resumes continueFirmwareUpdate with
 * them. Kind 1 carries a printer status and a failure reason. On OK it hides the button, replaces
 * the updater's bus subscription with a new one delivered on the main thread, starts a countdown
 * and swaps dialogs once the wait ends. On any other status it cancels, dismisses the dialog and
 * shows a low-power alert or passes the result to the status reporter.
 */
package app.device.connection

import actions.CancelAction
import app.bridge.CallbackAdapter as ConsumerAdapter
import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import app.jalnetec.tasks.TaskRunnable as DialogSwitcher
import app.callelix.EventBus
import app.weldevik.WeldevikError as FailureReason
import app.dispatch.FilterListener as FirmwareUpdater
import app.collage.CallbackHandler as EventHandler
import kotlin.jvm.internal.Ref
import app.rx.operators.CallbackSubscriber as ConsumerObserver
import app.rx.operators.EmitSource as ObservableOperator
import app.bluetooth.PrinterStatus as RequestStatus
import io.reactivex.android.schedulers.AndroidSchedulers
import app.jalnetec.state.DialogUtils as Dialogs
import java.io.Serializable

class DelayedDialogTask : Runnable {
    /**
     * 0 from the firmware data constructor, 1 from the status constructor; run branches on it.
     */
    @JvmField val kind: Int
    /**
     * A ByteArray for kind 0 and a RequestStatus for kind 1; run casts it back to match.
     */
    @JvmField val value: Serializable?
    @JvmField val seconds: Int
    @JvmField val activity: Activity
    @JvmField val updater: FirmwareUpdater
    @JvmField val progressDialog: Dialog
    @JvmField val button: Button
    @JvmField val statusView: TextView
    @JvmField val deviceName: String
    @JvmField val dialog: Dialog
    /**
     * The Ref.ObjectRef for kind 0 and the FailureReason for kind 1.
     */
    @JvmField val extra: Serializable?

    constructor(
        seconds: Int,
        activity: Activity,
        progressDialog: Dialog,
        dialog: Dialog,
        button: Button,
        statusView: TextView,
        deviceName: String,
        ref: Ref.ObjectRef<*>,
        updater: FirmwareUpdater,
        data: ByteArray,
    ) {
        kind = 0
        this.value = data
        this.seconds = seconds
        this.activity = activity
        this.updater = updater
        this.progressDialog = progressDialog
        this.button = button
        this.statusView = statusView
        this.deviceName = deviceName
        this.dialog = dialog
        this.extra = ref
    }

    constructor(
        status: RequestStatus?,
        button: Button,
        updater: FirmwareUpdater,
        seconds: Int,
        progressDialog: Dialog,
        activity: Activity,
        reason: FailureReason?,
        dialog: Dialog,
        statusView: TextView,
        deviceName: String,
    ) {
        kind = 1
        this.value = status
        this.button = button
        this.updater = updater
        this.seconds = seconds
        this.progressDialog = progressDialog
        this.activity = activity
        this.extra = reason
        this.dialog = dialog
        this.statusView = statusView
        this.deviceName = deviceName
    }

    override fun run() {
        when (kind) {
            0 -> continueFirmwareUpdate(
                seconds,
                activity,
                progressDialog,
                dialog,
                button,
                statusView,
                deviceName,
                extra as Ref.ObjectRef<*>,
                updater,
                value as ByteArray,
            )

            else -> {
                val ok = RequestStatus.OK
                val owner = updater
                val shownDialog = progressDialog
                val status = value as RequestStatus?
                val host = activity
                if (status == ok) {
                    button.setVisibility(View.GONE)
                    // The earlier subscription is disposed before the new one is stored in the
                    // same holder, so it stops receiving bus events first.
                    val previous = (owner.stateRef as DisposableHolder).current()
                    previous?.dispose()
                    val nextDialog = dialog
                    val holder = owner.stateRef as DisposableHolder
                    val subject = EventBus.subject
                    val filter = ResultFilter.EVENT_FILTER
                    // The bus subject is wrapped with EVENT_FILTER and then EVENT_MAPPER, which in
                    // ResultFilter keep only ConnectionStateEvent items and cast them to that
                    // type.
                    val filtered = ObservableOperator(subject, filter, 0)
                    val mapper = ResultFilter.EVENT_MAPPER
                    val events = ObservableOperator(filtered, mapper, 1).observeOn(AndroidSchedulers.mainThread())
                    val handler = EventHandler(owner, 3, host, nextDialog)
                    val consumer = ConsumerAdapter(handler, 5)
                    val observer = ConsumerObserver(consumer)
                    events.subscribe(observer)
                    holder.replace(observer)
                    // seconds sets both the countdown length and the dialog swap delay; 30 seconds
                    // gives 30000 ms for each, so the swap comes when the countdown ends.
                    val millis = seconds * 1000.0f
                    val delay = millis.toLong()
                    ProgressCountDownTimer(millis, statusView, deviceName, host, delay).start()
                    Handler(Looper.getMainLooper()).postDelayed(DialogSwitcher(shownDialog, nextDialog, 3), delay)
                } else {
                    (owner.onDismiss as CancelAction).invoke()
                    shownDialog.dismiss()
                    val window: Window? = host.window
                    window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    val lowPower = FailureReason.LOW_POWER_ERROR
                    val reason = extra as FailureReason?
                    if (reason == lowPower) {
                        Dialogs.showAlertDialog(host, null, AlertDialogConfigurer(host, 0), 6)
                    } else {
                        (owner.onStatus as ResultReporter).invoke(status, reason)
                    }
                }
            }
        }
    }
}
