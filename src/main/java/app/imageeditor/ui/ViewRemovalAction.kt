/*
 * Removes a view from an editor's parent layout and moves it from addedViews to redoViews. Mode 0
 * acts on speechBubbleEditor. Every other mode acts on textEditor, which also clears the selection
 * and notifies its listener.
 */
package app.imageeditor.ui

import android.view.View
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

class ViewRemovalAction(
    val activity: ImageEditorActivity,
    private val viewToRemove: View,
    private val mode: Int
) : Function0<Unit> {
    override fun invoke() {

        when (mode) {
            0 -> {
                val editor = activity.speechBubbleEditor
                val addedViews = editor.addedViews
                // Only views tracked in addedViews are removed. Running this again does nothing,
                // because the view has already left the list.
                if (addedViews.isNotEmpty() && addedViews.contains(viewToRemove)) {
                    editor.parentView.removeView(viewToRemove)
                    addedViews.remove(viewToRemove)
                    editor.redoViews.add(viewToRemove)
                }
            }

            else -> {
                val editor = activity.textEditor
                val addedViews = editor.addedViews
                if (addedViews.isNotEmpty() && addedViews.contains(viewToRemove)) {
                    editor.parentView.removeView(viewToRemove)
                    addedViews.remove(viewToRemove)
                    editor.redoViews.add(viewToRemove)
                    // The removed view may have been the selected one, so the selection is
                    // cleared. The ?. call skips the callback when no listener is set.
                    editor.selectedView = null
                    editor.listener?.onViewRemoved()
                }
            }
        }
    }
}
