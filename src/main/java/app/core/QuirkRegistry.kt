package app.core

import androidx.camera.core.impl.Quirks
import androidx.camera.core.internal.compat.quirk.DeviceQuirks

/** The device quirks CameraX knows for this device. */
object QuirkRegistry {
    @JvmField
    val quirks: Quirks = DeviceQuirks.getAll()
}
