package app.imageeditor.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elsadex.instaxsquarelink.R

/**
 * The scale modes of the correction menu (zoom, fill, fit ...); each item is itemWidth dp wide
 * and a tap hands its position to onPick.
 */
class ScaleModeAdapter(
    val itemWidth: Float,
    val names: ArrayList<String>,
    val onPick: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var selectedPosition: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_scale_mode, parent, false)
        val params = view.layoutParams
        params.width = (itemWidth * parent.resources.displayMetrics.density).toInt()
        view.layoutParams = params
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val label = holder.itemView.findViewById<TextView>(R.id.scaleModeName)
        label.text = names[position]
        label.isSelected = position == selectedPosition
        holder.itemView.setOnClickListener { onPick(holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = names.size
}
