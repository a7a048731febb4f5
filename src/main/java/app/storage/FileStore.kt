package app.storage

import android.content.Context
import java.io.File

/** Where the app keeps saved files: a relative path lives under the app's files folder. */
object FileStore {
    @JvmStatic
    fun resolveFile(context: Context, path: String): File {
        val file = File(path)
        return if (file.isAbsolute) file else File(context.filesDir, path)
    }
}
