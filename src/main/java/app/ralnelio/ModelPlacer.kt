/*
 * Callback that receives a loaded Renderable and attaches it beneath a TransformableNode, setting
 * the node's offset, size, rotation and animation.
 */
package app.ralnelio

import android.net.Uri
import android.os.Handler
import android.os.Looper

import androidx.activity.j_2
import com.google.ar.core.Pose
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.collision.Box
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.Renderable
import com.google.ar.sceneform.ux.TransformableNode

import decoration.DecorationType

class ModelPlacer(private val node: Node,
                  private val transformableNode: TransformableNode,
                  private val position: Vector3,
                  private val uri: Uri,
                  private val scale: Float,
                  private val rotation: Vector3) : (Renderable) -> Unit {

    override fun invoke(renderable: Renderable) {
        node.setParent(transformableNode)
        // Going through a Pose and back yields the same x, y and z translation.
        val pose = Pose.makeTranslation(position.x, position.y, position.z)
        node.localPosition = Vector3(pose.tx(), pose.ty(), pose.tz())
        // For the cake decoration, the transformable node is disabled at once, and a task is
        // posted to the main looper to run 500 ms later.
        if (uri == DecorationType.CAKE.target) {
            Handler(Looper.getMainLooper()).postDelayed(j_2(transformableNode, 15), 500)
            transformableNode.setEnabled(false)
        }
        node.setRenderable(renderable).animate(true).start()
        val width = ScreenSize.size.width.toFloat()
        // Fits the model to the screen width: width divided by the collision box's x size, times
        // scale. For example, 1080 / 0.5 × 0.001 = 2.16. Any collision shape other than a Box
        // throws ClassCastException.
        val f = (width / (renderable.collisionShape as Box).size.x) * scale
        node.localScale = Vector3(f, f, f)
        // The rotation vector is read as Euler angles.
        node.localRotation = Quaternion.eulerAngles(rotation)
    }

}
