package exif

import androidx.exifinterface.media.ExifInterface
import java.io.InputStream

/**
 * The EXIF data of an image file or stream, with integer lookups that take the default first.
 */
class ExifInputStreamReader : ExifInterface {
    constructor(path: String) : super(path)

    constructor(stream: InputStream) : super(stream)

    fun getIntAttribute(defaultValue: Int, tag: String): Int = getAttributeInt(tag, defaultValue)

    fun getAttributeInt(defaultValue: Int, tag: String): Int = getAttributeInt(tag, defaultValue)
}
