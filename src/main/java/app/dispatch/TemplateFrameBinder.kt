package app.dispatch

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import app.adapter.ItemListener
import app.imageeditor.ui.ImageCorrectionMenu
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.TemplateModel

/**
 * Binds the frame templates of the correction menu's frame list (item_template_frame): the
 * template's thumbnail asset, and the marker on the chosen one. A tap goes to onPick.
 */
class TemplateFrameBinder(
    val menu: ImageCorrectionMenu,
    val kind: Int,
    val onPick: (Int) -> Unit,
    val multiSelect: Boolean
) : ItemListener {
    override fun onItemClick(position: Int, view: View, item: Any?) {
        val model = item as TemplateModel
        val image = view.findViewById<ImageView>(R.id.imageViewCollage)
        val bitmap = try {
            view.context.assets.open(model.thumbnail).use { BitmapFactory.decodeStream(it) }
        } catch (e: java.io.IOException) {
            null
        }
        image.setImageBitmap(bitmap)
        view.findViewById<View>(R.id.imageViewSelected).visibility =
            if (position == menu.selectedFramePosition) View.VISIBLE else View.INVISIBLE
    }

    override fun onItemSelected(position: Int) = onPick(position)
}
