package app.camera.quirk

import androidx.camera.core.impl.Quirks

/** The camera2 quirks CameraX knows for this device. */
object DeviceQuirks {
    @JvmField
    val quirks: Quirks = androidx.camera.camera2.internal.compat.quirk.DeviceQuirks.getAll()
}
