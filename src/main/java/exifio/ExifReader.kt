package exifio

import androidx.exifinterface.media.ExifInterface
import java.io.InputStream

/** The EXIF data of an image stream. */
class ExifReader(stream: InputStream) : ExifInterface(stream)
