package image

import android.content.Context
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

/**
 * The blur tools of a screen: its RenderScript context and a Gaussian blur script for RGBA
 * bitmaps, made once and reused for every blur.
 */
class ImageFrame(context: Context) {
    @JvmField
    val renderScript: RenderScript = RenderScript.create(context)

    @JvmField
    val blurScript: ScriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
}
