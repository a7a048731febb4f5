package app.dispatch

import android.os.Handler
import android.os.Looper
import android.view.View
import app.bluetooth.PrinterResultListener
import app.bluetooth.PrinterStatus
import app.device.connection.ColorTone
import app.logging.Logger
import app.weldevik.WeldevikError
import bluetooth.service.BluetoothService
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity

/**
 * Holder shared by two roles; [kind] decides what [first] and [second] hold: 9 the result of
 * setting the power-button light (SettingsActivity, the chosen ColorTone), 17 the settings
 * screen's toolbar binding (its root view).
 */
class ConfirmListener(
    @JvmField val first: Any?,
    @JvmField val kind: Int,
    @JvmField val second: Any?,
    @JvmField val flag: Boolean
) : PrinterResultListener {

    /** Kind 9: the light read before the change; the new one is already chosen. */
    override fun onModel(value: Any?) {}

    /**
     * Kind 9: a busy sender is retried after 100 ms; any other result ends the request, failures
     * are logged.
     */
    override fun onResult(communicationResult: PrinterStatus, value: WeldevikError?) {
        val activity = first as SettingsActivity
        if (communicationResult == PrinterStatus.CONCURRENT_REQUEST) {
            Handler(Looper.getMainLooper()).postDelayed({ activity.setColorTheme(second as ColorTone) }, 100L)
            return
        }
        BluetoothService.instance.stopped = false
        if (communicationResult != PrinterStatus.OK) {
            Logger.log("power button light change failed: $communicationResult ($value)")
        }
    }

    companion object {
        /** Kind 17: binds the settings toolbar include. */
        @JvmStatic
        fun bind(view: View): ConfirmListener = ConfirmListener(view, 17, null, false)
    }
}
