/*
 * Handles item taps in the ColorEditorOwner list; mode picks how the tapped entry is read. In mode
 * 0 data is a font entry: shadow entries toggle the shadow, and other entries select a font. In
 * any other mode indices 0 and 1 switch colour tabs, and later indices apply a colour to the text
 * or its background. It always returns Unit.
 */
package app.imageeditor.ui

import app.color.ColorPickerMode
import com.dordato.texteditor.texteditor.model.FontSelectModel

class OptionSelectHandler(private val menu: ColorEditorOwner, private val mode: Int) :
    Function2<Int, Any?, Any> {

    override fun invoke(idx: Int, data: Any?): Any {
        when (mode) {
            0 -> {

                // Any data that is not a FontSelectModel makes this cast throw.
                val fm = data as FontSelectModel
                if (fm.isShadow) {
                    if (fm.isSelected) {
                        fm.isSelected = false
                        menu.textEditor.setShadowEnabled(false)
                    } else {
                        fm.isSelected = true
                        menu.textEditor.setShadowEnabled(true)
                    }

                } else {
                    fm.isSelected = true

                    // The font index is offset by one from the list position, so idx 3 selects
                    // font 2.
                    menu.textEditor.setFont(fm.typeface, idx - 1)
                }
                menu.listener()

                // The whole list is redrawn so the selection and shadow state show at once.
                menu.colorRecycler.adapter?.notifyDataSetChanged()
            }

            else -> {
                val colorVal = data as Int?

                // The first two entries open the HSBA picker and the dropper; the rest are colours
                when (idx) {

                    0 -> {
                        val prev = menu.colorTab
                        menu.colorTab = ColorKind.HSBA_COLOR
                        // The previous tab is passed along, so applyColor can tell which tab it is
                        // leaving.
                        menu.applyColor(prev)
                    }

                    1 -> {
                        val previous = menu.colorTab
                        menu.colorTab = ColorKind.IMAGE_DROPPER
                        menu.applyColor(previous)
                    }

                    else -> {
                        // A null colour entry is ignored, and then listener is not called either.
                        if (colorVal != null) {
                            menu.listener()

                            if (menu.colorTarget == ColorKind.TEXT_COLOR) {
                                menu.textEditor.setTextColor2(
                                    colorVal, ColorPickerMode.COLOR_LIST, idx - 2
                                )
                            } else {
                                menu.textEditor.setTextBackgroundColor(
                                    colorVal, ColorPickerMode.COLOR_LIST, idx - 2
                                )
                            }
                        }
                    }
                }
            }

        }
        return Unit
    }
}
