package imagepicker.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Holds one thumbnail cell of the picker's grids. */
class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
