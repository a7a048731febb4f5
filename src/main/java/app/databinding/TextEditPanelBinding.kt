/*
 * Pairs the text panel's root layout with its inner panel layout; getRoot hands back the root for
 * ViewBinding callers.
 */
package app.databinding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** View binding of the text panel (placeholder_bg_constraintlayout_inflate). */
class TextEditPanelBinding(
    private val rootView: ConstraintLayout,
    @JvmField val panel: ConstraintLayout
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
