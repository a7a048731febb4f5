package app.imageeditor.ui

/** Told by the sticker edit menu when a slider drag ends and when the menu has slid away. */
interface StickerEditCallback {
    fun onAcceptStickerEditing(progress: Int)

    fun justDismiss()
}
