package utils

import android.app.Activity
import bluetooth.service.BluetoothService
import java.util.concurrent.atomic.AtomicReference

/** Looks for the printer (reconnects the last one, else searches) once the home screen shows. */
class PrinterSearch {
    fun start(activity: Activity) {
        if (!activity.isFinishing) BluetoothService.instance.startService()
    }

    companion object {
        @JvmField
        val holder = AtomicReference(PrinterSearch())
    }
}
