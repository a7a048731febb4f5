package app.imageeditor.ui

import android.view.View
import android.widget.FrameLayout
import app.sorting.TaskRunnable
import com.dordato.texteditor.texteditor.components.AutoResizeTextView
import com.elsadex.instaxsquarelink.R

/**
 * Switches of the text colour panel: kind 0 colours the text, kind 1 its background. Kind 2 is
 * the reset button of the rotate/scale panel: the selected text box goes back to the place and
 * rotation it was laid out with.
 */
class ColorModeClickListener(val panel: TextEditPanel, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0, 1 -> {
                panel.colorTarget = if (kind == 0) ColorKind.TEXT_COLOR else ColorKind.TEXT_BG_COLOR
                panel.updateColorSwitches()
                panel.onColorTabChanged(panel.colorTab)
            }
            2 -> panel.textEditor.activeView?.let { box ->
                val frame = box.findViewById<FrameLayout>(R.id.text_resize_ll)
                // Any task type past 15 is TaskRunnable's reset of a text box to its reference layout.
                TaskRunnable(box.findViewById<AutoResizeTextView>(R.id.textView), frame, panel.textEditor, frame, 16).run()
            }
        }
    }
}
