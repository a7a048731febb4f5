package files

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/** Writes bitmaps to files. */
object BitmapFileUtils {
    /** Saves [bitmap] as a PNG named [fileName] in [dir] (created when missing) and returns the file. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, dir: File, fileName: String): File {
        if (!dir.exists()) dir.mkdirs()
        val file = File(dir, fileName)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
