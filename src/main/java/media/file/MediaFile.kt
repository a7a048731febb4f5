/*
 * Describes one media file by path strings and an optional Uri, and classifies it by the ending of
 * its name against two extension lists.
 */
package media.file

import android.net.Uri
import imagepicker.ui.DialogStyle
import java.io.File

class MediaFile {

    lateinit var path: String
    lateinit var name: String
    lateinit var directory: String
    lateinit var parentPath: String
    lateinit var label: String

    @JvmField
    var uri: Uri? = null

    fun findExtension(): String {
        // Basic extensions are checked before video ones and the first match wins; matching is
        // case-sensitive and needs no dot, so "CLIP.MP4" does not match the video entry mp4.
        for (extension in BASIC_EXTENSIONS.plus(VIDEO_EXTENSIONS)) {
            if (name.endsWith(extension, false))
                return ".$extension"
        }

        return ".unknown"
    }

    fun getUri(): Uri {
        return uri ?: Uri.fromFile(File(path))
    }

    fun hasBasicExtension(): Boolean {
        return BASIC_EXTENSIONS.any { name.endsWith(it, false) }
    }

    fun hasVideoExtension(): Boolean {
        return VIDEO_EXTENSIONS.any { name.endsWith(it, false) }
    }

    companion object {
        @JvmField
        val VIDEO_EXTENSIONS = arrayOf("mpg", "wmv", "mov", "mp4", "mts", "m2ts", "3gp", "webm", "mkv", "3gpp")

        @JvmField
        var BASIC_EXTENSIONS: Array<String> = DialogStyle.BASIC2.extensions
    }
}
