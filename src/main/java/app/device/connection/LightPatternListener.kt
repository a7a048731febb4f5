package app.device.connection

import android.os.Handler
import android.os.Looper
import app.bluetooth.PrinterResultListener
import app.bluetooth.PrinterStatus
import app.logging.Logger
import app.weldevik.WeldevikError
import bluetooth.service.BluetoothService
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity
import kotlin.jvm.internal.Ref

/**
 * Kind 5: reading the power-button light pattern for the settings screen. The printer's pattern
 * number picks the ColorTone in tone (WHITE stays for an unknown number); on OK the callback shows
 * the choice. A busy sender is retried after 100 ms; other failures end the request.
 */
class LightPatternListener(
    private val tone: Ref.ObjectRef<ColorTone>,
    private val kind: Int,
    private val callback: SettingsDateCallback,
    private val activity: SettingsActivity,
) : PrinterResultListener {
    override fun onModel(value: Any) {
        val code = (value as Byte).toInt()
        ColorTone.values().firstOrNull { it.code == code }?.let { tone.element = it }
    }

    override fun onResult(communicationResult: PrinterStatus, value: WeldevikError?) {
        if (communicationResult == PrinterStatus.CONCURRENT_REQUEST) {
            Handler(Looper.getMainLooper()).postDelayed({ activity.openSetting(callback) }, 100L)
            return
        }
        BluetoothService.instance.stopped = false
        if (communicationResult == PrinterStatus.OK) {
            callback.invoke(tone.element)
        } else {
            Logger.log("power button light read failed: $communicationResult ($value)")
        }
    }
}
