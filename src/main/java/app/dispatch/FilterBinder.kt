package app.dispatch

import android.view.View
import android.widget.TextView
import app.adapter.ItemListener
import app.imageeditor.ui.ImageCorrectionMenu
import com.elsadex.instaxsquarelink.R

/**
 * Binds the filters of the correction menu's filter list (item_filter): the filter's name, and
 * the marker on the current filter. A tap goes to onPick.
 */
class FilterBinder(
    val menu: ImageCorrectionMenu,
    val onPick: (Int) -> Unit,
    val kind: Int
) : ItemListener {
    override fun onItemClick(position: Int, view: View, item: Any?) {
        view.findViewById<TextView>(R.id.filterName).text = item as String
        view.findViewById<View>(R.id.sendImage1_overlay).visibility =
            if (position == menu.currentFilter.ordinal) View.VISIBLE else View.INVISIBLE
    }

    override fun onItemSelected(position: Int) = onPick(position)
}
