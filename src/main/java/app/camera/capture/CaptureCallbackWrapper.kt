package app.camera.capture

/** Hands capture events on to the wrapped session capture callback. */
class CaptureCallbackWrapper(@JvmField val callback: Any)
