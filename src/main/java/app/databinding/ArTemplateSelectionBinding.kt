/*
 * Holds a frame grid's root and its one list; there is no inflate or bind here, so the caller
 * passes both views in.
 */
package app.databinding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** View binding of the editable-print frame grids (activity_editable_print_*_select). */
class ArTemplateSelectionBinding(
    private val rootView: ConstraintLayout,
    @JvmField val recyclerView: RecyclerView
) : ViewBinding {
    /**
     * Returns the constructor's root.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
