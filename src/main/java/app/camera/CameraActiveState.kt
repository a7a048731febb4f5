package app.camera

import androidx.concurrent.futures.CallbackToFutureAdapter
import app.ar.tools.CameraController
import java.util.concurrent.Executor

/**
 * Whether the camera controller may run: while inactive, a start is remembered ([pendingStart])
 * and made on the next activation on [executor]; a pending [completer] fails on deactivation.
 */
class CameraActiveState(
    @JvmField val controller: CameraController?,
    @JvmField val executor: Executor,
) {
    @JvmField
    var active = false

    @JvmField
    var pendingStart = false

    @JvmField
    var completer: CallbackToFutureAdapter.Completer<Any>? = null
}
