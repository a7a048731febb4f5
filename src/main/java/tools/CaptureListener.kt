package tools

import android.hardware.camera2.CameraCaptureSession
import jp.co.elsadex.fontgenic.fragments.CameraPreviewFragment

/**
 * Capture callback of the icon creator's repeating preview request (kind 0). The preview frames
 * themselves arrive through the frame reader, so the per-request results need no handling.
 */
class CaptureListener(private val fragment: CameraPreviewFragment, private val kind: Int) : CameraCaptureSession.CaptureCallback()
