package app.session

import android.hardware.camera2.CameraCaptureSession

/** Holds the capture-session state callback that session events are handed on to. */
open class SessionCallbackWrapper(@JvmField val callback: CameraCaptureSession.StateCallback)
