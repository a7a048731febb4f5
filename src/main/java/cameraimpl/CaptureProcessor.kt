package cameraimpl

import android.hardware.camera2.CaptureResult

/** The camera's metadata of one capture. */
interface CaptureProcessor {
    fun getTimestamp(): Long
    fun getAutoFocusState(): AutoFocusState
    fun getFlashState(): AeState
    fun getTorchState(): AfState
    fun getCaptureResult(): CaptureResult?
}
