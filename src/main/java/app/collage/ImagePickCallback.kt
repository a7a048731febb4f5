package app.collage

import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView

/** Storage access granted: the picker opens for the collage cell view. */
class ImagePickCallback(private val fragment: CollagePrintFragment, private val view: CustomImageView) : () -> Unit {
    override fun invoke() {
        fragment.openImagePicker(view)
    }
}
