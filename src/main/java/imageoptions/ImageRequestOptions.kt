package imageoptions

import android.graphics.Bitmap
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions

/** Image-loading options. */
class ImageRequestOptions : RequestOptions() {
    /** These options as they are: the loader's defaults. */
    fun withDefaults(): RequestOptions = this

    /** Scales by [strategy] while decoding, then applies [transformation]. */
    fun withTransform(strategy: DownsampleStrategy, transformation: Transformation<Bitmap>): RequestOptions =
        downsample(strategy).transform(transformation)
}
