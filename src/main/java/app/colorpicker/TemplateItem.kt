package app.colorpicker

import android.view.View

/**
 * Runs after the magnifier was laid out again at a new scale: at scale 1 (container, picker) the
 * magnifier is centred in the picker; zoomed (picker, container) it stays at the origin. Either
 * way the colour under it is then sampled.
 */
class TemplateItem(private val first: View, private val second: View) : () -> Unit {
    override fun invoke() {
        val picker: ColorPickerLayout
        if (second is ColorPickerLayout) {
            picker = second
            first.x = (picker.width - first.width) / 2f
            first.y = (picker.height - first.height) / 2f
        } else {
            picker = first as ColorPickerLayout
        }
        picker.sampleColor()
    }
}
