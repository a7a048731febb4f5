/*
 * Acts as a one-argument callback for the AR scanner, with `kind` choosing how the argument is
 * interpreted. Kind 0 stores the argument as `pendingResult`. When the data model is a 3D model
 * with the cake decoration, it also hangs three point lights under that result as child nodes. The
 * other kinds cast the argument to a `TextView` to animate text, to a `Bitmap` to update the
 * on-screen image or save it to the gallery, or to a `String` to show an error dialog.
 */
package app.selvatia

import android.graphics.Bitmap
import android.widget.TextView
import app.jalnetec.state.DialogUtils
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.Color
import com.google.ar.sceneform.rendering.Light
import decoration.DecorationType
import app.jalnetec.display.PrintContentType

class ArSceneCallback(
    private val activity: ArScannerActivity,
    private val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                activity.pendingResult = arg
                // Lights are added only for the cake decoration in 3D mode; for any other content
                // the result is just stored.
                if (activity.jalneTecDataModel.displayType == PrintContentType.MODEL_3D &&
                    activity.jalneTecDataModel.threeDimenModelSelected == DecorationType.CAKE.value) {

                    val mainLight = Light.builder(Light.Type.POINT)
                        .setColor(Color(-1))
                        .setFalloffRadius(5.0f)
                        .setShadowCastingEnabled(false)
                        .setIntensity(9_000.0f)
                        .build()
                    val mainLightNode = Node()
                    // This cast throws `ClassCastException` unless the stored argument is a
                    // `Node`.
                    mainLightNode.setParent(activity.pendingResult as Node)
                    // The main light sits 0.125 above and 0.1 in front along the negative z axis,
                    // relative to the parent node.
                    mainLightNode.localPosition = Vector3(0.0f, 0.125f, -0.1f)
                    mainLightNode.light = mainLight

                    val sideLight = Light.builder(Light.Type.POINT)
                        .setColor(Color(-1))
                        .setFalloffRadius(5.0f)
                        .setShadowCastingEnabled(false)
                        .setIntensity(5_000.0f)
                        .build()

                    val rightLightNode = Node()
                    rightLightNode.setParent(activity.pendingResult as Node)
                    rightLightNode.localPosition = Vector3(0.1f, 0.0f, 0.1f)
                    // The same `sideLight` instance is set on both side nodes. Those nodes mirror
                    // each other at x = +0.1 and x = -0.1, each 0.1 along positive z.
                    rightLightNode.light = sideLight

                    val leftLightNode = Node()
                    leftLightNode.setParent(activity.pendingResult as Node)
                    leftLightNode.localPosition = Vector3(-0.1f, 0.0f, 0.1f)
                    leftLightNode.light = sideLight
                }
            }
            1 -> {
                val processedImageText = arg as TextView
                val textContent = activity.jalneTecDataModel.textContent
                val textColor = activity.jalneTecDataModel.textColor
                DialogUtils.setupTextAnimation(activity, processedImageText, textContent, textColor, false, null)
            }
            2 -> {
                val bitmap = arg as Bitmap
                // Recycled bitmaps are dropped, and the update is posted to the UI thread only for
                // live ones.
                if (!bitmap.isRecycled) {
                    activity.runOnUiThread(ArImageUpdater(activity, bitmap, 0))
                }
            }
            3 -> {
                val bitmap = arg as Bitmap
                activity.saveBitmapToGallery(bitmap)
            }
            else -> {
                // Any `kind` other than 0 to 3 treats the argument as an error message string.
                activity.showErrorDialog(arg as String)
            }
        }
    }
}
