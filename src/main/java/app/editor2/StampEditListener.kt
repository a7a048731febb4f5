package app.editor2

/**
 * Told when the stamp editor's image, transform or mode changes (an edit, undo/redo or a mode
 * switch), so the screen can refresh its tabs and undo/redo buttons.
 */
interface StampEditListener {
    fun onStampChanged()
}
