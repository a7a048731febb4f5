package app.databinding

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import binding.CarouselItemBinding

/**
 * Home carousel item of a remote banner: its image.
 */
class RemoteConfigItemBinding(
    private val rootView: ConstraintLayout,
    val image: ImageView,
) : ViewBinding, CarouselItemBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
