package navigation

import java.io.Serializable

/** Result of the icon collection screen, returned as the "navigationConfiguration" extra. */
class NavigationConfiguration : Serializable {
    var id: Int = 0
    var iconPath: String? = null
    var fgIconCount: Int = 0

    // How the icon creator reads it: the icon count (the delete path sets id, the pick path
    // fgIconCount) and the picked icon to open as the stamp.
    val iconCount: Int get() = if (iconPath != null) fgIconCount else id
    val navigationTarget: String? get() = iconPath
}
