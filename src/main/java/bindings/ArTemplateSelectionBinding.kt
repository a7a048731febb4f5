package bindings

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** View binding of ar_template_selection (the AR template list). */
class ArTemplateSelectionBinding(
    private val rootView: ConstraintLayout,
    @JvmField val templateList: RecyclerView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
