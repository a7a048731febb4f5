package app.imageeditor.ui

import app.jalnetec.state.FilterMode

/**
 * A filter picked in the correction menu's filter list (kind 1); positions follow the list:
 * natural, mono, warm (sepia), auto.
 */
class FilterClickHandler(val menu: ImageCorrectionMenu, val kind: Int) : (Int) -> Unit {
    override fun invoke(position: Int) {
        val filter = FilterMode.values().getOrElse(position) { FilterMode.NONE }
        menu.currentFilter = filter
        menu.filterAdapter?.notifyDataSetChanged()
        val host = (menu.callback.target as BottomMenuFragment).callback
        (host as com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity?)?.applyFilter(filter)
    }
}
