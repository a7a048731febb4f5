package support

import android.database.Cursor
import android.view.View
import androidx.room.util.getColumnIndexOrThrow
import androidx.viewbinding.ViewBindings

/**
 * Small shared checks and lookups.
 */
object SupportUtils {
    /** The child view with this id, or null when the layout lacks it. */
    @JvmStatic
    fun findChildView(id: Int, view: View): View? = ViewBindings.findChildViewById(view, id)

    /** The index of the named column; throws IllegalArgumentException when the cursor lacks it. */
    @JvmStatic
    fun requireColumnIndex(cursor: Cursor, name: String): Int = getColumnIndexOrThrow(cursor, name)

    @JvmStatic
    fun checkState(condition: Boolean, message: String) {
        if (!condition) throw IllegalStateException(message)
    }
}
