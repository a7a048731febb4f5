package app.camera.control

import app.camera.core.CaptureRequestConfig

/** Sends capture request settings to the camera. */
interface RequestController {
    fun submit(config: CaptureRequestConfig, options: Map<*, *>)
}

/** Submits a repeating request's settings through its [controller]. */
class ConfigSubmitter(@JvmField val controller: RequestController)
