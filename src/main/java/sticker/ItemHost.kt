package sticker

import binding.OverlayBinding

/** The overlay whose item is being transformed, if any. */
object ItemHost {
    @JvmField
    var overlayBinding: OverlayBinding? = null
}

/** One step of a resize-and-rotate gesture: the size change in pixels and the rotation change. */
class LayoutParamsInfo(val sizeDelta: Float, val rotationDelta: Float)
