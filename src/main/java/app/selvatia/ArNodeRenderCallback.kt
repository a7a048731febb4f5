/*
 * Runs once a ViewRenderable is ready and attaches it to a new Sceneform node under the holder's
 * anchor. It then lets the holder's listener configure the root layout and loads imageUri into the
 * placeholder ImageView with Glide. The image view starts invisible, the mode decides how it is
 * animated, and a VisibilityRunnable posted 100 ms later on the main thread changes its
 * visibility. The same renderable is returned so a chained call can continue with it.
 */
package app.selvatia

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.animation.AnimationHelper
import app.ralnelio.VisibilityRunnable
import com.bumptech.glide.Glide
import com.elsadex.instaxsquarelink.R
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.ViewRenderable
import core.AppContext

class ArNodeRenderCallback(
    val holder: ArSceneHolder,
    val imageUri: Uri,
    val mode: Int
) : Function1<ViewRenderable, ViewRenderable> {
    override operator fun invoke(renderable: ViewRenderable): ViewRenderable {
        // Create node whose content will be the image
        val imageNode = Node().apply {
            setParent(holder.anchor)
            localRotation = Quaternion(0f, 90f, -90f, 0f)
            // Only x and y are scaled by 2; z stays at 1, since the renderable is a flat view.
            setLocalScale(Vector3(2f, 2f, 1f))
            // Centring on both axes keeps the view centred on the node's origin.
            renderable.verticalAlignment = ViewRenderable.VerticalAlignment.CENTER
            renderable.horizontalAlignment = ViewRenderable.HorizontalAlignment.CENTER
            this.renderable = renderable
        }

        val layRoot = renderable.view.findViewById<RelativeLayout>(R.id.layRoot)
        holder.listener.invoke(layRoot)
        val imageView = renderable.view.findViewById<ImageView>(R.id.ivUserImage)
        // The view is hidden before the image loads; afterwards only the delayed
        // VisibilityRunnable below changes it.
        imageView.visibility = View.INVISIBLE

        // load the image into the placeholder view
        Glide.with(holder.active).load(imageUri).into(imageView)

        // Modes other than 1, 2 and 3 skip the animation entirely.
        when(mode) {
            1 -> {
                holder.animateView(imageView)
            }

            2 -> {
                // Modes 2 and 3 differ in the scheduler called and in the number passed to
                // ArAnimationCallback, 0 or 1.
                AnimationHelper.animateDeferred(
                    ArAnimationCallback(holder, 0),
                    imageView,
                    null,
                    false
                )
            }

            3 -> {
                AppContext.scheduleDeferred(
                    ArAnimationCallback(holder, 1),
                    imageView,
                    null,
                    false
                )
            }
        }

        Handler(Looper.getMainLooper())
            .postDelayed(VisibilityRunnable(imageView,2), 100)
        return renderable
    }
}
