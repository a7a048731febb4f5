package app.imageeditor.ui

/**
 * Sticker edit options of FgIconEditFragment's menu. The sliders change the icon as they move
 * (SeekBarListener), so neither the end of a drag nor the closing menu has more to apply.
 */
class EditMenuOptions : StickerEditCallback {
    override fun onAcceptStickerEditing(progress: Int) {
    }

    override fun justDismiss() {
    }
}
