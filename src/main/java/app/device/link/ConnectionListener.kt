package app.device.link

import app.device.connection.FirmwareUpdateCallback
import app.device.update.FirmwareUpdateHolder

/** Hands the outcome of preparing the firmware file to the update callback. */
class ConnectionListener(private val holder: FirmwareUpdateHolder, private val callback: FirmwareUpdateCallback) {
    fun onFinished(success: Boolean) {
        callback.invoke(success && holder.state == null)
    }
}
