/*
 * Shows each element of an untyped list in a row inflated from one layout and leaves filling and
 * selection to the ItemListener. Filling runs on every bind, and a tap comes back through
 * SectionClickListener type 0 as binder.onItemSelected with the bound position.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class SectionAdapter(
    val array: ArrayList<*>,
    val layoutResId: Int,
    val binder: ItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return this.array.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view: View = holder.itemView
        val item = this.array[position]
        this.binder.onItemClick(position, view, item)
        // A new listener is made on every bind, so the position it reports is the one this holder
        // was last bound to.
        holder.itemView.setOnClickListener(SectionClickListener(this, position, 0))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(this.layoutResId, parent, false)
        return PlaceholderViewHolder(view)
    }
}
