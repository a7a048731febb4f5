package app.selvatia

import com.google.ar.sceneform.Node
import com.google.ar.sceneform.collision.Box
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.ModelRenderable

/**
 * Scales a placed model so that its width is [scale] times the width of the tracked print. A
 * model without a size keeps its scale.
 */
class NodeScaleTask(
    private val renderer: RalneLioRenderer,
    private val renderable: ModelRenderable,
    private val scale: Float,
    private val node: Node
) : Runnable {
    override fun run() {
        val width = (renderable.collisionShape as? Box)?.size?.x ?: return
        if (width <= 0f) return
        val factor = renderer.trackedImage.extentX / width * scale
        node.localScale = Vector3(factor, factor, factor)
    }
}
