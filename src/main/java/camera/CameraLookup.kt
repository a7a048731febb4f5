/*
 * Wraps the system CameraManager so callers can look up one camera's characteristics by its id.
 */
package camera

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

/**
 * Reads the characteristics of the device's cameras.
 */
class CameraLookup(context: Context) {
    private val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    /**
     * Any exception that CameraManager throws, such as for an id it does not list, reaches the
     * caller.
     */
    fun characteristics(cameraId: String): CameraCharacteristics = manager.getCameraCharacteristics(cameraId)
}
