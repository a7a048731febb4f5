package app.imageeditor.ui

import android.graphics.Typeface
import app.color.ColorPickerMode
import androidx.core.content.ContextCompat
import com.elsadex.instaxsquarelink.R

/**
 * Position picked in the text panel's shared list: kind 0 a font (position 0 is monospace, fonts
 * follow), kind 1 a colour (0 opens the HSBA sliders, 1 the image dropper, then the colour list).
 */
class PanelOptionCallback(val panel: TextEditPanel, val kind: Int) : (Int) -> Unit {

    override fun invoke(position: Int) {
        val editor = panel.textEditor
        when (kind) {
            0 -> {
                val fonts = fontIds
                val typeface = if (position == 0) Typeface.MONOSPACE
                else androidx.core.content.res.ResourcesCompat.getFont(panel.context, fonts[position - 1]) ?: Typeface.DEFAULT
                editor.setFont(typeface, position - 1)
            }
            else -> {
                panel.selectedIndex = position
                when (position) {
                    0 -> {
                        panel.colorTab = ColorKind.HSBA_COLOR
                        panel.onColorTabChanged(ColorKind.COLOR_LIST)
                    }
                    1 -> {
                        panel.colorTab = ColorKind.IMAGE_DROPPER
                        panel.onColorTabChanged(ColorKind.COLOR_LIST)
                    }
                    else -> {
                        // Text colours skip white, so their list starts one entry later.
                        val colors = if (panel.colorTarget == ColorKind.TEXT_COLOR) listColors.drop(1) else listColors
                        val index = position - 2
                        if (index < colors.size) {
                            val color = ContextCompat.getColor(panel.context, colors[index])
                            if (panel.colorTarget == ColorKind.TEXT_COLOR) {
                                editor.setTextColor2(color, ColorPickerMode.COLOR_LIST, index)
                            } else {
                                editor.setTextBackgroundColor(color, ColorPickerMode.COLOR_LIST, index)
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /** The font list of the panel after its monospace entry, in the panel's order. */
        val fontIds = listOf(
            R.font.roboto_black, R.font.roboto_bold, R.font.roboto_black_italic, R.font.roboto_bold_italic,
            R.font.roboto_regular, R.font.roboto_italic, R.font.roboto_light_italic,
            R.font.official_takerackstudio_mastersmile, R.font.official_takerackstudio_ichigochocream,
            R.font.official_takerackstudio_jkgangnam, R.font.official_takerackstudio_plip1
        )

        /** The colour list of the panel after its two special entries. */
        val listColors = listOf(
            R.color.white, R.color.black, R.color.yt_grey, R.color.yt_green, R.color.yt_yellow,
            R.color.yt_orange, R.color.yt_red, R.color.yt_magenta, R.color.yt_ice_blue,
            R.color.yt_light_blue, R.color.blue
        )
    }
}
