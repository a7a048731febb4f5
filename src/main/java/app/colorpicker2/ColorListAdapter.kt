/*
 * RecyclerView adapter for a grid of color swatches with one selected position. Item height is
 * fixed at construction from the list's measured height and applied to each inflated row. Binding
 * sets the swatch image, toggles the selection marker and attaches a click listener carrying this
 * adapter, the position and the holder.
 */
package app.colorpicker2

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.PlaceholderViewHolder
import app.collage.ClickActionListener
import app.dispatch.DispatchHolder
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.ColorListModel

class ColorListAdapter(
    val colors: ArrayList<ColorListModel>,
    view: RecyclerView,
    val clickListener: DispatchHolder
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val itemLayoutRes = 2131558587
    val matchHeight = true
    /**
     * -1 matches no position, so no row is marked until a caller sets an index.
     */
    var selectedIndex = -1
    var itemHeight = 0

    init {
        if (view.measuredHeight > 0) {
            // Half the list's height, so two rows fill it: a 400 px list gives 200 px rows. If the
            // list is not measured yet, the height stays 0 and rows keep their inflated size.
            itemHeight = (view.measuredHeight.toFloat() / 2).toInt()
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = colors.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = colors[position]
        val isSelected = position == selectedIndex
        val colorImage = holder.itemView.findViewById<ImageView>(R.id.colorImage)
        val selectedImage = holder.itemView.findViewById<ImageView>(R.id.selectedImage)
        colorImage.setImageResource(model.drawableResId)
        // 0 and 4 are View.VISIBLE and View.INVISIBLE. INVISIBLE keeps the marker's space, so
        // selected and unselected cells have the same layout.
        selectedImage.visibility = if (isSelected) 0 else 4
        holder.itemView.setOnClickListener(ClickActionListener(this, position, holder, 2))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(itemLayoutRes, parent, false)
        val height = itemHeight
        if (height > 0 && matchHeight) {
            val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
            layoutParams.height = height
            // -1 is MATCH_PARENT, so each item fills its column's width.
            layoutParams.width = -1
            itemView.layoutParams = layoutParams
        }
        return PlaceholderViewHolder(itemView)
    }
}
