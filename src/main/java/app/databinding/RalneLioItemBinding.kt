package app.databinding

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import binding.CarouselItemBinding

/**
 * Home carousel item of an AR print: the photo, its decoration images and the type icon.
 */
class RalneLioItemBinding(
    private val rootView: ConstraintLayout,
    val leftImage: ImageView,
    val rightImage: ImageView,
    val photoView: ImageView,
    val iconView: ImageView,
) : ViewBinding, CarouselItemBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
