package app.camera.range

import android.hardware.camera2.params.DynamicRangeProfiles
import app.camera.CameraCompatHolder

/** The camera's dynamic range profiles; null stands for standard range only. */
class ProfilesWrapper(val profiles: DynamicRangeProfiles?)

object DynamicRangeDefaults {
    /** Cameras that report no profiles support the standard dynamic range only. */
    @JvmField
    val standard = CameraCompatHolder(ProfilesWrapper(null), 16)
}
