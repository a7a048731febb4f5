package app.selvatia

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.view.View
import app.imageeditor.ui.QrPositionAnimator
import app.jalnetec.ui.UiUtils
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity
import com.elsadex.instaxsquarelink.R
import com.google.ar.core.AugmentedImage
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.FixedWidthViewSizer
import com.google.ar.sceneform.rendering.ModelRenderable
import com.google.ar.sceneform.rendering.ViewRenderable

/**
 * Places the AR content of a scanned print on it: 3D models, images or text, as nodes under the
 * anchor at the tracked image. [listener] gets each placed node or view.
 */
class RalneLioRenderer(
    activity: ArScannerActivity,
    @JvmField val anchorNode: AnchorNode,
    @JvmField val trackedImage: AugmentedImage,
    @JvmField val listener: (Any?) -> Unit
) {
    @JvmField
    val active: Activity = activity

    val activity: Activity get() = active
    val anchor: AnchorNode get() = anchorNode
    val image: AugmentedImage get() = trackedImage
    val contentCallback: (Any?) -> Unit get() = listener

    /** Places the glTF model at [uri], turned by [rotation] (degrees) and moved by [position]. */
    fun placeModel(uri: Uri, rotation: Vector3, position: Vector3, scale: Float) {
        val animator = QrPositionAnimator(this, position, rotation, scale, 1)
        ModelRenderable.builder()
            .setSource(active, uri)
            .setIsFilamentGltf(true)
            .setAsyncLoadEnabled(true)
            .build()
            .thenApply { animator.invoke(it) }
            .exceptionally(ArErrorHandler(this, 2))
    }

    /** Places a model of the app's raw resources. */
    fun placeRawModel(rawRes: Int, position: Vector3, scale: Float) {
        val animator = QrPositionAnimator(this, position, Vector3.zero(), scale, 1)
        ModelRenderable.builder()
            .setSource(active, rawRes)
            .setIsFilamentGltf(true)
            .setAsyncLoadEnabled(true)
            .build()
            .thenApply { animator.invoke(it) }
            .exceptionally(ArErrorHandler(this, 2))
    }

    /** Places the image at [uri] over the print, animated as [mode] says. */
    fun placeImage(uri: Uri, mode: Int) {
        val callback = ArNodeRenderCallback(this, uri, mode)
        ViewRenderable.builder()
            .setView(active, R.layout.ar_image_node)
            .setSizer(FixedWidthViewSizer(trackedImage.extentX))
            .build()
            .thenApply<Any?> { callback.invoke(it) }
            .exceptionally(ArErrorHandler(this, 1))
    }

    /** A placed image pops in. */
    fun animateView(view: View) {
        UiUtils.playPulseAnimation(ArAnimationCallback(this, 2), view, null, false)
    }

    companion object {
        /**
         * [placeModel] with its defaults: bit 2 of [mask] leaves the rotation at zero, bit 4 the
         * position ([position] is then unused).
         */
        @JvmStatic
        fun placeModelDefault(renderer: RalneLioRenderer, uri: Uri, position: Vector3?, scale: Float, mask: Int) {
            val rotation = Vector3.zero()
            val at = if (mask and 4 != 0) Vector3.zero() else position!!
            renderer.placeModel(uri, rotation, at, scale)
        }

        /** Shows [message] in a dialog on [context]. */
        @JvmStatic
        fun showMessage(context: Context, message: String?) {
            AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show()
        }

        /** Nothing is left to do once a deferred placement step has run. */
        @JvmStatic
        fun handleCallback() = Unit
    }
}
