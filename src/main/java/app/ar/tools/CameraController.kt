package app.ar.tools

import java.util.concurrent.Executor

/** A camera control whose capture-session settings are reapplied on its own executor. */
interface CameraController {
    val executor: Executor

    /** Reapplies the control's settings to the capture session. */
    fun updateSession()
}
