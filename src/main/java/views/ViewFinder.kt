package views

import android.view.View
import androidx.viewbinding.ViewBindings

/**
 * Looks up a child view of a bound layout by id; null when the layout lacks it.
 */
object ViewFinder {
    @JvmStatic
    fun <T : View> findChildViewById(id: Int, view: View): T? = ViewBindings.findChildViewById(view, id)

    @JvmStatic
    fun <T : View> findChildView(id: Int, view: View): T? = ViewBindings.findChildViewById(view, id)

    @JvmStatic
    fun <T : View> findChild(id: Int, view: View): T? = ViewBindings.findChildViewById(view, id)
}
