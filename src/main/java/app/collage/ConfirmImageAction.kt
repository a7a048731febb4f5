package app.collage

import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView

/** The user agreed to lose the cell's edits: the cell's image action goes ahead. */
class ConfirmImageAction(private val imageView: CustomImageView, private val fragment: CollagePrintFragment) : () -> Unit {
    override fun invoke() {
        fragment.handleImageAction(imageView)
    }
}
