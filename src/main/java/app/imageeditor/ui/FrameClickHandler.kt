package app.imageeditor.ui

/**
 * A frame picked in the correction menu's frame list: kind 0 a collage layout, kind 1 a
 * template frame. The edit fragment switches to it.
 */
class FrameClickHandler(val menu: ImageCorrectionMenu, val kind: Int) : (Int) -> Unit {
    override fun invoke(position: Int) {
        val previous = menu.selectedFramePosition
        menu.selectedFramePosition = position
        val adapter = if (kind == 0) menu.collageFrameAdapter else menu.templateFrameAdapter
        adapter?.notifyItemChanged(previous)
        adapter?.notifyItemChanged(position)
        val host = (menu.callback.target as BottomMenuFragment).callback
        (host as com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity?)?.let {
            it.printFragment.onIndexChanged(position)
            it.borderMode = position
        }
    }
}
