package app.gesture2.util

/**
 * A change to apply to a touched view: the growth of its size in px (scale) and of its rotation
 * in degrees. Some callers name them margin/sizeDelta and rotationDelta.
 */
class LayoutParamsInfo {
    var scale: Float = 0f
    var rotation: Float = 0f

    val margin: Float get() = scale
    val sizeDelta: Float get() = scale
    val rotationDelta: Float get() = rotation
}
