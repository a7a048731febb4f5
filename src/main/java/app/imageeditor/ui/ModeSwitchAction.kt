/*
 * Turns a fixed integer mode into a bottom-menu action when invoked: modes 0, 1, 3 and 4 switch
 * the editor to color, scale/position, font and alignment editing, mode 2 leaves text editing, and
 * any other value does nothing.
 */
package app.imageeditor.ui

import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

class ModeSwitchAction(
    private val editor: EditBottomMenuFragment,
    private val mode: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (mode) {
            0 -> editor.setEditMode(ChangeModeType.CHANGE_COLOR_MODE)      // Color

            1 -> editor.setEditMode(ChangeModeType.CHANGE_SCALE_POS_MODE)   // Scale

            2 -> { // Leave text editing and go back to image editing
                editor.resetEditMode()
                val callback = editor.callback
                if (callback != null) {
                    // Assumes the callback is the image editor activity; controls are hidden and
                    // the selection cleared before image editing resumes.
                    val activity = callback as ImageEditorActivity
                    val te = activity.textEditor
                    te.hideControls(te.activeView)
                    te.clearSelection()
                    activity.enterImageEditMode()
                }
            }

            3 -> editor.setEditMode(ChangeModeType.CHANGE_FONT_MODE)        // Fonts

            4 -> editor.setEditMode(ChangeModeType.CHANGE_ALIGN_MODE)       // Alignment

            else -> {
            }
        }
    }
}
