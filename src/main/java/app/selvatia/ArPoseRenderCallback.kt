/*
 * Places a ready ViewRenderable on a new node under the holder's anchor, using a caller-given
 * uniform scale and a translation offset. The holder's listener receives the root layout and the
 * placeholder ImageView is hidden. ArPlacementLauncher.launch then fills the view using the mode.
 * A VisibilityRunnable posted after 100 ms on the main thread changes the view's visibility, and
 * the renderable is returned unchanged.
 */
package app.selvatia

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.ralnelio.VisibilityRunnable
import com.elsadex.instaxsquarelink.R
import com.google.ar.core.Pose
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.ViewRenderable
import app.placement.ArPlacementLauncher

class ArPoseRenderCallback(
    private val holder: ArSceneHolder,
    val scale: Float,
    val translation: Vector3,
    val mode: Int
) :
    Function1<ViewRenderable, ViewRenderable> {
    override operator fun invoke(renderable: ViewRenderable): ViewRenderable {
        // Create some manual scales, positions, and rotations.
        val rotateVector = Quaternion(0f, 90f, -90f, 0f)

        // Create node whose content will be the image
        val imageNode = Node().apply {
            setParent(holder.anchor)
            localRotation = rotateVector
            // The scale applies only to x and y; z stays at 1 for the flat view.
            setLocalScale(Vector3(scale, scale, 1f))
            // The translation passes through a Pose and is read back, so localPosition equals the
            // translation vector; for example, (0, 0.1, 0) stays (0, 0.1, 0).
            val translatePose = Pose.makeTranslation(
                translation.x,
                translation.y,
                translation.z
            )
            localPosition = Vector3(translatePose.tx(), translatePose.ty(), translatePose.tz())
            renderable.verticalAlignment = ViewRenderable.VerticalAlignment.CENTER
            renderable.horizontalAlignment = ViewRenderable.HorizontalAlignment.CENTER
            this.renderable = renderable
        }

        val layRoot = renderable.view.findViewById<RelativeLayout>(R.id.layRoot)
        val imageView = renderable.view.findViewById<ImageView>(R.id.ivUserImage)
        // The view is hidden before the listener and the loader run; afterwards only the delayed
        // runnable changes its visibility.
        imageView.visibility = View.INVISIBLE
        holder.listener.invoke(layRoot)

        // load the placement image into the placeholder view
        val launcher = ArPlacementLauncher(4)
        ArPlacementLauncher.launch(holder.active, mode, imageView, launcher)

        // Passes 1 to VisibilityRunnable, where the node render callback passes 2.
        Handler(Looper.getMainLooper())
            .postDelayed(VisibilityRunnable(imageView,1), 100)
        return renderable
    }
}
