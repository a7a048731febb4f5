/*
 * Decodes a raw resource into a Drawable through ArPlacementLauncher.decodeDrawable on the calling
 * dispatcher. It then switches to the main dispatcher and hands the result to
 * ImageDisplayCoroutine, or any exception to ImageErrorCoroutine.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.placement.ArPlacementLauncher
import app.print.BaseScreenActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadImageCoroutine(
    private val context: BaseScreenActivity,
    private val res: Int,
    private val ratio: Float,
    private val bitmapConfig: Bitmap.Config,
    val imageView: ImageView,
    val requestTarget: ArPlacementLauncher?

) {
    suspend fun run() {
        try {
            var decodedDrawable : Drawable? = null
            decodedDrawable = ArPlacementLauncher.decodeDrawable(
                context,
                context.resources.openRawResource(res),
                ratio,
                bitmapConfig
            )
            // View changes must happen on the main thread, and the drawable is wrapped in a Ref
            // because ImageDisplayCoroutine takes one.
            withContext(Dispatchers.Main) {
                ImageDisplayCoroutine(
                    this@LoadImageCoroutine,
                    Ref.ObjectRef<Drawable?>().apply {
                        element =
                            decodedDrawable
                    },
                ).run()
            }

        } catch (e: Exception) {
            // Exceptions thrown while displaying also land here, since the display step sits
            // inside the try.
            withContext(Dispatchers.Main) {
                ImageErrorCoroutine(this@LoadImageCoroutine, e).run()
            }
        }
    }


}
