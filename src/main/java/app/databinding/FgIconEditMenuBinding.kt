package app.databinding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** View binding of the sticker edit menu (fg_menu_view in fragment_fg_icon_edit). */
class FgIconEditMenuBinding(
    private val rootView: ConstraintLayout,
    @JvmField val menu: ConstraintLayout
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
