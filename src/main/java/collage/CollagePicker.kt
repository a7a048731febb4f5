package collage

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/** A list of collage frames to pick from, and the frame picked. */
interface CollagePicker {
    var selectedPosition: Int
    val adapter: RecyclerView.Adapter<*>?
    val binding: Binding
    val context: Context

    /** The views of the picker. */
    interface Binding {
        val recyclerView: Any
    }
}
