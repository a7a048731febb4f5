package app.dispatch

import android.view.View
import android.widget.ImageView
import app.adapter.ItemListener
import app.imageeditor.ui.ImageCorrectionMenu
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.CollagePrintModel

/**
 * Binds the collage layouts of the correction menu's frame list (item_collage_frame): the
 * layout's small thumbnail, and the marker on the chosen one. A tap goes to onPick.
 */
class CollageFrameBinder(
    val menu: ImageCorrectionMenu,
    val kind: Int,
    val onPick: (Int) -> Unit,
    val multiSelect: Boolean
) : ItemListener {
    override fun onItemClick(position: Int, view: View, item: Any?) {
        val model = item as CollagePrintModel
        val context = view.context
        val resId = context.resources.getIdentifier(model.thumbnailSmall, "drawable", context.packageName)
        view.findViewById<ImageView>(R.id.imageViewCollage).setImageResource(resId)
        view.findViewById<View>(R.id.imageViewSelected).visibility =
            if (position == menu.selectedFramePosition) View.VISIBLE else View.INVISIBLE
    }

    override fun onItemSelected(position: Int) = onPick(position)
}
