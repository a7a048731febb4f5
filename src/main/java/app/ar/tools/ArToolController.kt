package app.ar.tools

/** A camera tool that can be switched on and off; [currentState] is its operation state. */
abstract class ArToolController {
    @JvmField var flagEnabled: Boolean = false
    @JvmField var currentState: Int = 0

    /** Applies the tool's state to the camera, turned on or off. */
    abstract fun applyState(enabled: Boolean)
}
