package app.sdk

import android.os.Build
import java.util.Locale

/**
 * On API 30 or higher, the init block registers levels 30, 31, 33 and 1000000 once, when the
 * object is first used. Below API 30 it registers none.
 */
object AndroidVersion {
    @JvmField
    val DEFAULT_LEVEL = 0

    init {
        if (Build.VERSION.SDK_INT >= 30) {
            ApiLevelRegistry.register(30)
        }
        if (Build.VERSION.SDK_INT >= 30) {
            ApiLevelRegistry.register(31)
        }
        if (Build.VERSION.SDK_INT >= 30) {
            ApiLevelRegistry.register(33)
        }
        if (Build.VERSION.SDK_INT >= 30) {
            ApiLevelRegistry.register(1000000)
        }
    }

    /**
     * Compares two codenames, ignoring case.
     *
     * @param minCodename to compare.
     * @param codename to compare.
     * @return `true` if [codename] sorts at or after [minCodename]; always `false` for a release build ("REL")
     */
    @JvmStatic
    fun isCodenameAtLeast(minCodename: String, codename: String): Boolean {
        // "REL" is the codename of a release build, so it never counts as reaching a preview
        // codename.
        return if ("REL" == codename) {
            false
        } else codename.uppercase(Locale.ROOT).compareTo(minCodename.uppercase(Locale.ROOT)) >= 0
    }

    /**
     * Returns `true` on API level 34 or higher, or on an API level 33 preview build of it.
     */
    @JvmStatic
    val isAtLeastAndroid14: Boolean
        get() = Build.VERSION.SDK_INT >= 34 || Build.VERSION.SDK_INT >= 33 && isCodenameAtLeast("UpsideDownCake", Build.VERSION.CODENAME)
}
