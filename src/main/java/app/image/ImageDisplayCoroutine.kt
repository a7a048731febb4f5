/*
 * Shows a decoded drawable in the loader's ImageView and starts it if it is a frame or
 * animated-image drawable. It logs only when the launcher's status is 4.
 */
package app.image

import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import kotlin.jvm.internal.Ref

class ImageDisplayCoroutine(
    private val target: LoadImageCoroutine,
    private val drawableRef: Ref.ObjectRef<Drawable?>
) {
    fun run() {
        target.imageView.setImageDrawable(drawableRef.element)
        (drawableRef.element as? AnimationDrawable)?.start()
        // AnimatedImageDrawable exists only from API 28, so this check is required.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            (drawableRef.element as? AnimatedImageDrawable)?.start()
        }


        target.requestTarget?.let {
            when (it.status) {
                4 -> Log.i("xxy", "success: ")
            }
        }
    }


}
