/*
 * Looks up an eraser row's icon and container once per holder; the container is exposed as a plain
 * Java field.
 */
package app.tools

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.elsadex.instaxsquarelink.R

class EraserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val icon: ImageView = itemView.findViewById(R.id.circular_eraser)
    @JvmField val container: LinearLayout = itemView.findViewById(R.id.icon_container_eraser)
}
