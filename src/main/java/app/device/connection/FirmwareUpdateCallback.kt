/*
 * Receives the outcome of preparing the firmware transfer data and either resumes the update or
 * ends it. On true it reads the payload bytes and wait seconds from the result holder and passes
 * them to continueFirmwareUpdate, along with the dialogs, views and ref it was built with. On
 * false it logs the holder's error message and posts DialogAction kind 18 with the progress dialog
 * to the main thread.
 */
package app.device.connection

import adapters.DialogAction
import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import app.util.PacketParser as Strings
import app.dispatch.FilterListener as FirmwareUpdater
import kotlin.jvm.internal.Ref
import app.logging.Logger as DebugLog
import app.device.update.FirmwareUpdateHolder as FirmwareResult

class FirmwareUpdateCallback(
    @JvmField val result: FirmwareResult,
    @JvmField val activity: Activity,
    @JvmField val updater: FirmwareUpdater,
    @JvmField val progressDialog: Dialog,
    @JvmField val button: Button,
    @JvmField val statusView: TextView,
    @JvmField val deviceName: String,
    @JvmField val dialog: Dialog,
    @JvmField val dataRef: Ref.ObjectRef<*>,
) : (Boolean) -> Unit {
    override fun invoke(booleanValue: Boolean) {
        val firmware = result
        val shownDialog = progressDialog
        if (booleanValue) {
            // payload and waitSeconds are read only on success, and a wrong type in either throws
            // ClassCastException.
            val payload = firmware.payload as ByteArray
            val seconds = firmware.waitSeconds as Int
            continueFirmwareUpdate(
                seconds,
                activity,
                shownDialog,
                dialog,
                button,
                statusView,
                deviceName,
                dataRef,
                updater,
                payload,
            )
        } else {
            DebugLog.log(
                Strings.concat(
                    "FW_UPDATECreateTxFirmwareData error: ",
                    firmware.errorMessage as String?,
                ),
            )
            Handler(Looper.getMainLooper()).post(DialogAction(shownDialog, 18))
        }
    }
}
