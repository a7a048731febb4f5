package app.databinding

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import binding.CarouselItemBinding

/**
 * Home carousel item of a simple print (layout_item_top_screen_print): the photo, the type icon
 * and the overlay shown while no photo is set.
 */
class SimplePrintItemBinding(
    val photoView: ImageView,
    val iconView: ImageView,
    private val rootView: ConstraintLayout,
    val overlay: ConstraintLayout,
) : ViewBinding, CarouselItemBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
