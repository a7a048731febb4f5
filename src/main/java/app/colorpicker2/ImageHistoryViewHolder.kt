package app.colorpicker2

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.layout.ItemLayoutBinding
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView

/**
 * One row of the print history grid: the printed image's card and the not-uploaded status icon.
 */
class ImageHistoryViewHolder(val binding: ItemLayoutBinding) : RecyclerView.ViewHolder(binding.root as View) {
    val cardView: WeldevikCardView = itemView.findViewById(R.id.history_item_card)
    val statusView: ImageView = itemView.findViewById(R.id.status_view)
}
