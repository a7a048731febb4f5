package app.imageeditor.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemListener
import com.elsadex.instaxsquarelink.R

/**
 * The list of the text-or-sticker slot (text, emoji, the three sticker packs, icons); each item is
 * itemWidth dp wide. [listener] binds each item's icon and gets the tapped position.
 */
class ScaleModeAdapter(
    val itemWidth: Float,
    val names: ArrayList<String>,
    val listener: ItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_scale_mode, parent, false)
        val params = view.layoutParams
        params.width = (itemWidth * parent.resources.displayMetrics.density).toInt()
        view.layoutParams = params
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.scaleModeName).text = names[position]
        listener.onItemClick(position, holder.itemView, names[position])
        holder.itemView.setOnClickListener { listener.onItemSelected(holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = names.size
}
