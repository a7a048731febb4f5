package app.camera.compat

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.os.Handler
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

/** Reads a camera's characteristics. */
class CharacteristicsCompat(val characteristics: CameraCharacteristics) {
    fun <T> get(key: CameraCharacteristics.Key<T>): T? = characteristics.get(key)
}

/** Runs tasks on the handler's thread. */
class HandlerExecutor(private val handler: Handler) : Executor {
    override fun execute(command: Runnable) {
        if (!handler.post(command)) throw RejectedExecutionException("$handler is shutting down")
    }
}

/** A camera device with the executor its callbacks run on (none: the framework's own). */
open class DeviceCompatBase(val device: CameraDevice, val executor: Executor?)

/** From API 28 the framework takes executors itself. */
class DeviceCompatApi28(device: CameraDevice, executor: Executor?) : DeviceCompatBase(device, executor)

/** A capture session with the executor its callbacks run on (none from API 28). */
class SessionCompatApi28(val session: CameraCaptureSession, val executor: Executor?)
