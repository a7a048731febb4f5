package app.textedit.layout

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import app.imageeditor.ui.ImageEditorCallbacks
import com.dordato.text_editor.texteditor.components.GuidelineView
import com.dordato.texteditor.texteditor.model.TextProperties
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

/**
 * The speech bubbles of a network collage: each added bubble is kept in viewList (in the order
 * added) with its text properties by view id; removed bubbles go to redoViews.
 */
class SpeechBubbleEditor(@JvmField val config: EditorConfig) {
    @JvmField
    val context: Context = config.activity
    @JvmField
    val inflater: LayoutInflater = LayoutInflater.from(context)
    @JvmField
    val container: RelativeLayout = config.contentLayout
    @JvmField
    val propertiesById: MutableMap<Int, TextProperties> = mutableMapOf()
    @JvmField
    val viewList: ArrayList<View> = ArrayList()
    @JvmField
    val redoViews: ArrayList<View> = ArrayList()
    @JvmField
    var activityHost: ImageEditorActivity? = null
    @JvmField
    var rootView: View? = null

    /** The guidelines shown while a bubble is dragged. */
    val guideline: GuidelineView get() = config.guidelineView

    /** The editor's callbacks, once the bubbles belong to an editor. */
    val imageEditorCallbacks: ImageEditorCallbacks?
        get() = activityHost?.let { ImageEditorCallbacks(it) }

    val addedViews: ArrayList<View> get() = viewList
    val parentView: RelativeLayout get() = container
}
