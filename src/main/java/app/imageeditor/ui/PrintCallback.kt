package app.imageeditor.ui

import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

/**
 * What an edit fragment's setupEditor gets when a network print is sent: the editor and the
 * message password (identifier), null without one.
 */
class PrintCallback(
    @JvmField val activity: ImageEditorActivity,
    @JvmField val identifier: String?
)
