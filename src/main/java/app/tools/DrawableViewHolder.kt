/*
 * Looks up a drawable row's icon, background container and check mark once when the holder is
 * created, so binding does not search the view tree again.
 */
package app.tools

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.elsadex.instaxsquarelink.R

class DrawableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val icon: ImageView = itemView.findViewById(R.id.circular_icon)
    val container: ConstraintLayout = itemView.findViewById(R.id.icon_container)
    val checkMark: ImageView = itemView.findViewById(R.id.watermark)
}
