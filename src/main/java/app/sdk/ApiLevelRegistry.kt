package app.sdk

import android.os.Build
import android.os.ext.SdkExtensions

/**
 * The SDK extension versions of the platform levels that were asked for.
 */
object ApiLevelRegistry {
    private val versions = HashMap<Int, Int>()

    /** Reads and keeps the extension version of [level]; 0 before API 30. */
    @JvmStatic
    fun register(level: Int): Int {
        val version = if (Build.VERSION.SDK_INT >= 30) SdkExtensions.getExtensionVersion(level) else 0
        versions[level] = version
        return version
    }
}
