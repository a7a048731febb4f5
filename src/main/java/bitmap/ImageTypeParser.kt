package bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.bumptech.glide.load.ImageHeaderParser.ImageType

/** Reads an image source: its type, EXIF orientation and pixels. */
interface ImageTypeParser {
    fun getImageType(): ImageType

    fun getOrientation(): Int

    fun decodeBitmap(options: BitmapFactory.Options): Bitmap?

    /** Told that the source may stop buffering for re-reads. */
    fun onReleased()
}
