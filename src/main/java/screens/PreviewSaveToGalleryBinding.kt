package screens

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import app.databinding.ImageBinding
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView
import panels.PreviewBinding
import panels.PreviewEditBinding
import widgets.ColorBackgroundBinding

/**
 * Views of the card decoration screen (PreviewSaveToGalleryActivity). The screen reads its parts
 * through untyped fields and casts them.
 */
class PreviewSaveToGalleryBinding(
    private val rootView: ConstraintLayout,
    val backgroundLayout: ConstraintLayout,
    val colorBackgroundViews: ColorBackgroundBinding,
    val autoLayout: PreviewEditBinding,
    val previewContainer: ConstraintLayout,
    val editTabLayout: PreviewBinding,
    val progressbar: ProgressBar,
    val previewLayout: FrameLayout,
    val previewBackgroundImageView: CustomImageView,
    val previewCardView: WeldevikCardView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    /** The background photo view, under the name the picked-image task uses. */
    val imageView: View get() = previewBackgroundImageView

    /** The zoom slider, as the zoom step of [app.ar.actions.PreviewActions] reads it. */
    val imageBinding: ImageBinding by lazy { ImageBinding(autoLayout.root, autoLayout.sliderZoom) }

    /** The photo view that the zoom slider drives. */
    val progressListener: View get() = previewBackgroundImageView

    /** The colour tab, whose list holds the background colours. */
    val colorBinding: PreviewBinding get() = editTabLayout

    /** The view painted with the chosen background colour. */
    val colorContainer: View get() = previewLayout
}
