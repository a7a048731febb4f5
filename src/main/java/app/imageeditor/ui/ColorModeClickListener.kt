package app.imageeditor.ui

import android.view.View

/**
 * Switches of the text colour panel: kind 0 colours the text, kind 1 its background, kind 2 is
 * the apply button of the sliders, which closes the panel.
 */
class ColorModeClickListener(val panel: TextEditPanel, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0, 1 -> {
                panel.colorTarget = if (kind == 0) ColorKind.TEXT_COLOR else ColorKind.TEXT_BG_COLOR
                panel.updateColorSwitches()
                panel.onColorTabChanged(panel.colorTab)
            }
            else -> {
                TextEditPanel.hidePanel(panel)
                panel.listener.invoke()
            }
        }
    }
}
