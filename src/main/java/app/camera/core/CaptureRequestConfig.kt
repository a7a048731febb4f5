package app.camera.core

/** Settings of one capture request: its parameters by name. */
class CaptureRequestConfig(val parameters: Map<String, Any?> = emptyMap())
