package app.icons

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.MultiHolder
import ui.sketch.adapters.IconAdapter

/**
 * A cell of the saved-icon grid (item_multi_image): the icon and the check mark shown while the
 * icon is picked for deletion.
 */
class IconViewHolder(
    @Suppress("UNUSED_PARAMETER") adapter: IconAdapter,
    binding: MultiHolder
) : RecyclerView.ViewHolder(binding.source as View) {
    @JvmField
    val checkBox: ImageView = binding.secondary as ImageView

    private val icon: ImageView = binding.extra as ImageView

    /** Position of the icon the cell shows, as of its last bind. */
    var iconPosition = RecyclerView.NO_POSITION
        private set

    fun getCheckedIcon(): ImageView = checkBox

    fun getImageView(): ImageView = icon

    fun setPosition(position: Int) {
        iconPosition = position
    }
}
