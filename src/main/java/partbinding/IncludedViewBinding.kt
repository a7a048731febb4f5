/*
 * Wraps a footer bar's root view as a view binding with no child views.
 */
package partbinding

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/**
 * The footer bar (included_toolbar_view) of the print history screens.
 */
class IncludedViewBinding(private val rootView: ConstraintLayout) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * The cast throws ClassCastException if the view isn't a ConstraintLayout.
         */
        @JvmStatic
        fun bind(view: View): IncludedViewBinding = IncludedViewBinding(view as ConstraintLayout)
    }
}
