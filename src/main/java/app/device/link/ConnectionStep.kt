package app.device.link

import android.app.Activity
import app.device.update.FirmwareUpdateHolder
import java.io.IOException

/**
 * A step of preparing the firmware upload: kind 0 reads the bundled firmware file, kind 1 checks it
 * (the "tx firmware data"). Each returns false, with the holder's state set, on failure.
 */
class ConnectionStep(
    private val holder: FirmwareUpdateHolder,
    private val activity: Activity,
    private val listener: ConnectionListener,
    private val kind: Int
) {
    fun run(): Boolean {
        if (kind == 0) {
            return try {
                holder.firmwareData = activity.assets.open(FirmwareUpdateHolder.ASSET).use { it.readBytes() }
                holder.offset = holder.firmwareData.size.toLong()
                true
            } catch (e: IOException) {
                holder.state = "cannot read ${FirmwareUpdateHolder.ASSET}: ${e.message}"
                false
            }
        }
        return holder.validate()
    }
}
