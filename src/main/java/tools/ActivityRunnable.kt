package tools

import android.hardware.camera2.CameraCaptureSession
import android.util.Log
import jp.co.elsadex.fontgenic.fragments.CameraPreviewFragment

/**
 * Capture-session state callback of a camera screen; kind picks the screen. Kind 0: the icon
 * creator's camera preview, whose configured session starts the repeating preview request.
 */
class ActivityRunnable(private val target: Any?, private val kind: Int) : CameraCaptureSession.StateCallback() {

    override fun onConfigured(session: CameraCaptureSession) {
        when (kind) {
            0 -> {
                val fragment = target as CameraPreviewFragment
                CameraPreviewFragment.onSessionConfigured(fragment, session)
            }
            else -> throw IllegalArgumentException("ActivityRunnable kind $kind")
        }
    }

    override fun onConfigureFailed(session: CameraCaptureSession) {
        Log.e("CameraPreviewFragment", "capture session configuration failed")
    }
}
