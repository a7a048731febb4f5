/*
 * Routes text overlay events back to TextEditorPanel. Editing a text opens the input dialog,
 * starting a drag resyncs the size seek bar, and the touch blocker pair hides or restores the
 * editor controls while a preview runs. The remaining listener methods do nothing.
 */
package app.ar.editors

import android.view.View
import app.ar.actions.ActionLambda
import app.jalnetec.ui.UiUtils
import app.editor.ui.DragListener
import app.editor.ui.EditorListener

internal class TextEditorCallbacks(private val panel: TextEditorPanel) : DragListener, EditorListener {

    override fun onTextEdited(rootView: View, text: String) {
        UiUtils.showTextInputDialog(panel.activity, text, ActionLambda(
            panel,
            rootView,
            11
        ))
    }

    override fun onDragStart(view: View) {
        panel.updateSeekBar()
    }

    override fun onDragEnd(view: View) {

    }

    fun hideTouchBlocker() {
        panel.binding.touchBlockingViewExceptBubble.visibility = View.GONE
        panel.getTextEditor().setControlsVisible(panel.binding.editorLayout, visible = true)
    }

    /** An animation preview started: the editor takes touches again. */
    fun onComplete() = hideTouchBlocker()

    /**
     * Must be paired with hideTouchBlocker, or the blocking view stays up and the controls stay
     * hidden.
     */
    fun showTouchBlocker() {
        panel.binding.touchBlockingViewExceptBubble.visibility = View.VISIBLE
        panel.getTextEditor().hideControls(panel.binding.editorLayout)
    }

    override fun onValueChanged(rootView: View, value: Int, text: String) {

    }

    override fun onViewSelected(view: View) {

    }

    override fun onViewDeselected(rootView: View) {

    }

    override fun onDismiss() {

    }
}
