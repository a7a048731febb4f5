package app.storage

import android.content.Context
import java.io.File

/**
 * Where the app keeps saved files: a relative path lives under the app's files folder. A bundled
 * file (a sticker's edit and print parts, named by their asset path) is saved there from the
 * app's assets on first use.
 */
object FileStore {
    @JvmStatic
    fun resolveFile(context: Context, path: String): File {
        val file = File(path)
        if (file.isAbsolute) return file
        val saved = File(context.filesDir, path)
        if (!saved.exists()) {
            try {
                context.assets.open(path).use { input ->
                    saved.parentFile?.mkdirs()
                    saved.outputStream().use { input.copyTo(it) }
                }
            } catch (e: java.io.IOException) {
                // Not bundled either: the path is returned as it is.
            }
        }
        return saved
    }
}
