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
            val part = File(saved.path + ".part")
            try {
                context.assets.open(path).use { input ->
                    saved.parentFile?.mkdirs()
                    part.outputStream().use { input.copyTo(it) }
                }
                if (!part.renameTo(saved)) throw java.io.IOException("rename failed")
            } catch (e: java.io.IOException) {
                // Not bundled, or the copy did not complete: no partial file is kept and the
                // path is returned as it is.
                part.delete()
            }
        }
        return saved
    }
}
