package app.crop

import android.view.View
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView

/**
 * Taps inside a CustomImageView, handed to the listener its owner set: kind 0 the close (deselect)
 * icon, 1 the image itself, 2 the empty placeholder.
 */
class ClickAction(val imageView: CustomImageView, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> imageView.closeSelectionListener?.onClick(view)
            1 -> imageView.imageClickListener?.onClick(view)
            else -> imageView.placeHolderTouchListener?.onClick(view)
        }
    }
}
