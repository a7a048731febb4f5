package cameraimpl

import androidx.camera.core.impl.CaptureConfig

/** Auto-exposure / flash state of a capture result. */
enum class AeState { UNKNOWN, INACTIVE, SEARCHING, FLASH_REQUIRED, CONVERGED, LOCKED }

/** Torch state of a capture result. */
enum class AfState { UNKNOWN, NONE, READY, FIRED }

/** Auto-focus state of a capture result. */
enum class AutoFocusState { UNKNOWN, INACTIVE, SCANNING, PASSIVE_FOCUSED, PASSIVE_NOT_FOCUSED, LOCKED_FOCUSED, LOCKED_NOT_FOCUSED }

enum class DefaultCaptureSource { DEFAULT }

object ImageCaptureConfig {
    /** The capture option that carries the requested rotation. */
    @JvmField
    val rotationOption = CaptureConfig.OPTION_ROTATION
}
