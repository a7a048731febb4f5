package app.textedit.layout

import android.widget.RelativeLayout
import com.dordato.text_editor.texteditor.components.GuidelineView
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

/**
 * Where the speech bubbles of a network collage live: the editor, the layer they are added to,
 * its guidelines and magnifier, and the margins of a new bubble (from the card's width).
 */
class EditorConfig(
    @JvmField val activity: ImageEditorActivity,
    @JvmField val contentLayout: RelativeLayout,
    @JvmField val guidelineView: GuidelineView,
    @JvmField val overlayLayout: RelativeLayout,
    @JvmField val rightMargin: Float,
    @JvmField val leftMargin: Float,
    @JvmField val bottomMargin: Float,
    @JvmField val topMargin: Float
)
