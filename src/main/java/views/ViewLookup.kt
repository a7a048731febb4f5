package views

import android.view.View
import androidx.viewbinding.ViewBindings

/**
 * Looks up a child view of a bound layout by id; null when the layout lacks it.
 */
object ViewLookup {
    @JvmStatic
    fun findChildViewById(id: Int, view: View): View? = ViewBindings.findChildViewById(view, id)

    @JvmStatic
    fun findChildView(id: Int, view: View): View? = ViewBindings.findChildViewById(view, id)

    @JvmStatic
    fun findChild(id: Int, view: View): View? = ViewBindings.findChildViewById(view, id)

    @JvmStatic
    fun find(id: Int, view: View): View? = ViewBindings.findChildViewById(view, id)
}
