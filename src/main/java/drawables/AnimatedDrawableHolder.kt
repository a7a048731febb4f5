package drawables

import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.RequiresApi
import com.bumptech.glide.load.engine.Resource

/** A decoded animated image as an image-loading resource (kind 0: an animated WebP). */
@RequiresApi(28)
class AnimatedDrawableHolder(private val drawable: AnimatedImageDrawable, private val kind: Int) : Resource<Drawable> {
    override fun getResourceClass(): Class<Drawable> = Drawable::class.java

    override fun get(): Drawable = drawable

    // Estimated as two ARGB frames of the image's size.
    override fun getSize(): Int = drawable.intrinsicWidth * drawable.intrinsicHeight * 4 * 2

    override fun recycle() {
        drawable.stop()
        drawable.clearAnimationCallbacks()
    }
}
