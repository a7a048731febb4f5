/*
 * Single-selection RecyclerView adapter. Each row is inflated from the given layout, and binding
 * is handed to AdapterCallbacks along with whether that row is selected. Each row also gets a
 * ClickActionListener. The selection is one index.
 */
package app.imageeditor.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.PlaceholderViewHolder
import app.collage.ClickActionListener
import java.util.ArrayList

class SelectableAdapter(
    val items: List<*>,
    private val layoutId: Int,
    val binder: AdapterCallbacks) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * -1 matches no row, so nothing is selected. JvmName renames the generated setter so it does
     * not clash on the JVM with the explicit setSelectedPosition(Int) below.
     */
    var selectedPosition: Int = -1
        @JvmName("assignSelectedPosition") set

    fun isSelected(position: Int): Boolean {
        return position == selectedPosition
    }

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        // The whole list is rebound, so the previously selected row is redrawn as unselected as
        // well as the new one.
        notifyDataSetChanged()
    }

    // Return the size of your dataset
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val item = items[position]
        val isSelected = position == selectedPosition
        binder.onItemAction(itemView, item, position, isSelected)
        // A new listener is set on each bind, so it always carries the row's current position.
        holder.itemView.setOnClickListener(ClickActionListener(this, position, holder, 1))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int): RecyclerView.ViewHolder {
        // Create a new view.
        val adapterLayout =
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return PlaceholderViewHolder(adapterLayout)
    }
}
