package C

import android.view.View
import androidx.viewbinding.ViewBindings

/** The app's view-binding lookups: a child view of a bound layout by id, null when missing. */
object p_2 {
    @JvmStatic
    fun j(id: Int, view: View): View? = ViewBindings.findChildViewById(view, id)

    @JvmStatic
    @JvmName("jTyped")
    fun <T : View> j(id: Int, view: View): T? = ViewBindings.findChildViewById(view, id)
}
