/*
 * Two one-argument callbacks chosen by kind. Kind 0 takes a float array and, when printFragment
 * supplies an overlay, runs a 200 ms bounce set and builds a 1000 ms set whose values feed
 * ApiHeaders kinds 0 to 4, with the DispatchAction attached through MultiAnimatorListener; without
 * an overlay the action runs at once. Any other kind places a ModelRenderable on a new node under
 * the renderer's anchor and hands that node to the renderer's listener.
 */
package app.imageeditor.ui

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import app.selvatia.RalneLioRenderer
import app.selvatia.NodeScaleTask
import app.crop.DispatchAction
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.google.ar.core.Pose
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.ModelRenderable
import kotlin.jvm.internal.Ref

class QrPositionAnimator(
    val owner: Any,
    val primary: Any,
    val secondary: Any,
    val offset: Float,
    val kind: Int
) : Function1<Any, Any> {

    override fun invoke(value: Any): Any {
        when (kind) {
            0 -> {
                val nodes = value as FloatArray
                val fragment = owner as ImageEditorActivity

                val overlayPair = fragment.printFragment.createOverlayView()
                val callback = primary as DispatchAction
                if (overlayPair == null) {
                    callback.invoke()
                } else {
                    // The array needs at least four entries. With nodes [100, 200, 40, 60] and
                    // offset 10, targetY = 200 − 10 − 30 = 160 and targetX = 100 − 10 − 40 = 50; Y
                    // subtracts half of index 3, X all of index 2. targetY is also stored in the
                    // shared FloatRef.
                    val targetY = nodes[1] - offset - (nodes[3] / 2)
                    (secondary as Ref.FloatRef).element = targetY
                    val targetX = nodes[0] - offset - nodes[2]

                    val yAnim = ValueAnimator.ofFloat(0.0f, targetY)
                    yAnim.interpolator = AccelerateInterpolator()
                    yAnim.addUpdateListener(ApiHeaders(overlayPair, 0))

                    val xAnim = ValueAnimator.ofFloat(0.0f, targetX)
                    xAnim.interpolator = AccelerateInterpolator()
                    xAnim.addUpdateListener(ApiHeaders(overlayPair, 1))

                    val fadeAnim = ValueAnimator.ofFloat(1.0f, 0.0f)
                    fadeAnim.addUpdateListener(ApiHeaders(overlayPair, 2))

                    // scaleAnim runs alone in bounceSet; settleAnim continues from 2.25 down to
                    // 0.4 inside outSet.
                    val scaleAnim = ValueAnimator.ofFloat(2.05f, 2.25f)
                    scaleAnim.addUpdateListener(ApiHeaders(overlayPair, 3))

                    val settleAnim = ValueAnimator.ofFloat(2.25f, 0.4f)
                    settleAnim.addUpdateListener(ApiHeaders(overlayPair, 4))

                    val outSet = AnimatorSet()
                    // An AnimatorSet applies its duration and interpolator to its children, so
                    // these replace the AccelerateInterpolator set on the x and y animators.
                    outSet.duration = 1000L
                    outSet.interpolator = DecelerateInterpolator()
                    outSet.play(yAnim).with(xAnim).with(fadeAnim).with(settleAnim)
                    outSet.addListener(MultiAnimatorListener(callback, 0))

                    val bounceSet = AnimatorSet()
                    bounceSet.duration = 200L
                    bounceSet.interpolator = DecelerateInterpolator()
                    bounceSet.play(scaleAnim)
                    bounceSet.start()
                    bounceSet.addListener(MultiAnimatorListener(outSet, 1))
                }
                return Unit
            }

            else -> {
                val renderable = value as ModelRenderable
                val node = Node()
                val renderer = owner as RalneLioRenderer
                node.setParent(renderer.anchorNode)

                val target = primary as Vector3
                val pose = Pose.makeTranslation(target.x, target.y, target.z)
                node.localRotation = Quaternion.eulerAngles(secondary as Vector3)
                node.localPosition = Vector3(pose.tx(), pose.ty(), pose.tz())

                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(NodeScaleTask(renderer, renderable, offset, node), 100L)

                node.setRenderable(renderable)
                node.setRenderable(renderable).animate(true).start()

                // The node reaches the listener at once, before the 100 ms NodeScaleTask runs, and
                // the renderable itself is returned.
                renderer.listener.invoke(node)
                return renderable
            }
        }
    }
}
