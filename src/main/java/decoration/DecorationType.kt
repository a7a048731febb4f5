package decoration

import android.net.Uri
import com.google.ar.sceneform.math.Vector3

/**
 * The 3D decorations of an AR print. [value] is the model id stored with the print (0 = none);
 * [modelUri] the glTF model (an app asset); [position], [scale] and [rotation] how it sits on the
 * card.
 */
enum class DecorationType(val value: Int, asset: String, val scale: Float) {
    CAKE(1, "cake/Cake", 1.0f),
    BEAM(2, "beam/Beam", 3.0f),
    GLITTER(3, "glitter/Glitter", 2.3f),
    THANK_YOU(4, "thank_you/ThankYou", 0.28f),
    LOVE(5, "love/Love", 1.0f),
    RAINBOW(6, "rainbow/Rainbow", 1.0f),
    FLOATING_HEARTS(7, "floating_hearts/FloatingHearts", 1.7f),
    PIXEL_HEARTS(8, "pixel_hearts/PixelHearts", 1.45f),
    RIBBON(9, "ribbon/Ribbon", 2.34f),
    FLOATING_TEXT(10, "floating_text/FloatingText", 1.6f),
    DEW_DROPS(11, "dew_drops/DewDrops", 1.8f),
    CONGRATS(12, "congrats/Congrats", 3.78f);

    val modelUri: Uri = Uri.parse("file:///android_asset/models/$asset.glb")
    val position: Vector3 get() = Vector3.zero()
    val rotation: Vector3 get() = Vector3.zero()
    val extras: Vector3 get() = rotation

    val id: Int get() = value
    val deco: Int get() = value
    val modelId: Int get() = value
    val target: Uri get() = modelUri
}
