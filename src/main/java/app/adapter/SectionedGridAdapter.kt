/*
 * Wraps the image picker's adapter in a grid that mixes in section header rows, keyed in
 * sectionHeaders by their position in this adapter. Each position is first checked against
 * sectionHeaders. A header is bound here with its TextRange text, and any other position is
 * translated by toWrappedPosition and handed to the picker adapter. View types are shifted so that
 * 0 stays free for headers. The data observer and span lookup installed at construction tie the
 * header map and the grid layout to the wrapped adapter.
 */
package app.adapter

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import imagepicker.ui.PickerAdapter

internal class SectionedGridAdapter(
    val context: Context,
    recyclerView: RecyclerView,
    val wrappedAdapter: PickerAdapter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * When false the adapter reports no items, which hides the whole grid without clearing
     * sectionHeaders.
     */
    var enabled = true
    val headerLayoutResId = 2131558690
    val headerTextResId = 2131362971
    val headerTextColor = 2131099710
    /**
     * SparseArray keeps its keys sorted, so toWrappedPosition walks the headers in position order.
     */
    val sectionHeaders: SparseArray<TextRange> = SparseArray<TextRange>()

    /**
     * The RecyclerView must already have a GridLayoutManager, because a missing or different
     * manager makes the cast throw.
     */
    init {
        wrappedAdapter.registerAdapterDataObserver(AdapterObserver(this, wrappedAdapter))
        val layoutManager: RecyclerView.LayoutManager? = recyclerView.layoutManager
        val gridLayoutManager: GridLayoutManager = layoutManager as GridLayoutManager
        gridLayoutManager.spanSizeLookup = SpanSizeLookup(this, gridLayoutManager)
    }

    fun isSectionPosition(position: Int): Boolean {
        return this.sectionHeaders.get(position) != null
    }

    // Maps a position in this adapter to the wrapped adapter's position, -1 for a header
    fun toWrappedPosition(sectionedPosition: Int): Int {
        if (this.isSectionPosition(sectionedPosition)) {
            return -1
        }
        val sectionCount: Int = this.sectionHeaders.size()
        var offset = 0
        // The offset drops by one for each leading header whose endIndex is not past the position.
        // Example: with endIndex values 0 and 5, position 3 gets offset −1 and maps to 2, and
        // position 7 gets −2 and maps to 5.
        for (index in 0 until sectionCount) {
            if (this.sectionHeaders.valueAt(index).endIndex > sectionedPosition) {
                break
            }
            offset--
        }
        return sectionedPosition + offset
    }

    override fun getItemCount(): Int {
        return if (enabled) wrappedAdapter.itemCount + this.sectionHeaders.size() else 0
    }

    override fun getItemId(position: Int): Long {
        return if (this.isSectionPosition(position)) {
            (Int.MAX_VALUE - this.sectionHeaders.indexOfKey(position)).toLong()
        } else {
            this.wrappedAdapter.getItemId(this.toWrappedPosition(position))
        }
    }

    // View type 0 is a section header; the wrapped adapter's types are shifted by one
    override fun getItemViewType(position: Int): Int {
        return if (this.isSectionPosition(position)) 0 else this.wrappedAdapter.getItemViewType(
            this.toWrappedPosition(
                position
            )
        ) + 1
    }

    override fun onBindViewHolder(sectionViewHolder: RecyclerView.ViewHolder, position: Int) {
        if (this.isSectionPosition(position)) {
            val labelHolder: LabelViewHolder = sectionViewHolder as LabelViewHolder
            val sectionText: CharSequence? = this.sectionHeaders.get(position).text
            labelHolder.label.setText(sectionText)
            return
        }
        val wrappedPosition: Int = this.toWrappedPosition(position)
        this.wrappedAdapter.onBindViewHolder(sectionViewHolder, wrappedPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val inflater: LayoutInflater = LayoutInflater.from(this.context)
            val headerLayoutResId: Int = this.headerLayoutResId
            val container: View = inflater.inflate(headerLayoutResId, parent, false)
            val holder: LabelViewHolder = LabelViewHolder(container)
            // The header's text view is found once here and kept on the holder for
            // onBindViewHolder.
            val textView: TextView = container.findViewById<View>(this.headerTextResId) as TextView
            holder.label = textView
            textView.setTextColor(context.getColor(this.headerTextColor))
            return holder
        }
        // Undoes the +1 shift applied in getItemViewType before delegating.
        val actualViewType: Int = viewType - 1
        return this.wrappedAdapter.onCreateViewHolder(parent, actualViewType)
    }
}
