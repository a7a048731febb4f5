package androidx.appcompat.view.menu

/** The app's menu list item types (not an appcompat class). */
class MenuListItem {
    /** A divider row that can refresh its pulse indicator when Bluetooth state changes. */
    abstract class Divider {
        abstract fun refreshPulse()
    }
}
