/*
 * Adapter whose rows are inflated from photo_edit_item and given a fixed width in dp, converted to
 * pixels. Binding each row is handed to itemBinder, and each row gets a SectionClickListener tied
 * to its position. The items list is used directly, so its size and order must match what is
 * shown.
 */
package app.imageeditor.ui

import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.PlaceholderViewHolder
import app.adapter.SectionClickListener
import com.elsadex.instaxsquarelink.R
import java.util.ArrayList

class ThumbnailAdapter(
    private val itemWidth: Float,
    val items: ArrayList<Any>,
    val itemBinder: OptionSeekListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val layoutId = R.layout.photo_edit_item

    // Return the size of your dataset
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val item = items[position]

        // Row contents are filled in here on every bind, through onItemClick with the position,
        // the view and the item.
        itemBinder.onItemClick(position, itemView, item)

        holder.itemView.setOnClickListener(SectionClickListener(this, position, 2))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Create a new view, which defines the UI of the list item
        val adapterLayout =
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        // Inflating with a parent and attachToRoot false gives the view layout params generated by
        // the parent, so they exist here.
        val layoutParams = adapterLayout.layoutParams
        // The density comes from system display metrics rather than the parent's context.
        val displayMetrics: DisplayMetrics = Resources.getSystem().displayMetrics
        // applyDimension multiplies dp by density, and toInt truncates. At density 2.625, 80 dp
        // gives exactly 210 px, but 75 dp gives 196.875, which becomes 196.
        val px =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemWidth, displayMetrics)
                .toInt()
        layoutParams.width = px
        adapterLayout.layoutParams = layoutParams
        return PlaceholderViewHolder(adapterLayout)
    }
}
