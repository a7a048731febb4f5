/*
 * Lists drawable entries of the form "name:…" as selectable icons and keeps the highlighted entry
 * in step with the StampEditor's colour. Every bind recomputes selectedIndex from the colour and,
 * when the selection has moved, scrolls the ColorFragment's editor_options list to it. The row is
 * then given the drawable named before the first colon, a background that shows whether it is
 * selected, and an optional check mark.
 */
package app.tools

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.camera.CameraCompatHolder
import app.editor2.StampEditor
import app.text.StringUtils
import app.text.splitText
import com.elsadex.instaxsquarelink.R

class DrawableListAdapter(
    @JvmField val items: Array<String>,
    val context: Context,
    @JvmField val settings: StampEditor?,
    @JvmField val hideChecks: Boolean,
    @JvmField val purchaseCallback: PurchaseCallback,
    val binding: CameraCompatHolder
) : RecyclerView.Adapter<DrawableViewHolder>() {

    /**
     * previousIndex of -1 means no selection has been recorded yet, so the first bind never
     * scrolls.
     */
    @JvmField var selectedIndex = 0
    var previousIndex = -1

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DrawableViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.drawable_view, parent, false)
        return DrawableViewHolder(view)
    }

    override fun onBindViewHolder(holder: DrawableViewHolder, position: Int) {
        val selectedColor = settings?.color
        if (selectedColor != null) {
            // The first entry containing the colour text wins. If none matches, selectedIndex and
            // previousIndex keep their old values.
            for (i in items.indices) {
                if (StringUtils.containsText(items[i], selectedColor, false)) {
                    selectedIndex = i
                    if (previousIndex != -1 && i != previousIndex) {
                        // binding.target must be a ColorFragment whose view exists, or the cast or
                        // requireView throws.
                        val fragment = binding.target as ColorFragment
                        fragment.requireView().findViewById<RecyclerView>(R.id.editor_options)
                            .smoothScrollToPosition(i)
                    }
                    previousIndex = selectedIndex
                    break
                }
            }
        } else {
            // With no editor or no colour, entry 0 is selected. The list scrolls back only if a
            // different entry was selected before.
            selectedIndex = 0
            if (previousIndex != -1 && previousIndex != 0) {
                val fragment = binding.target as ColorFragment
                fragment.requireView().findViewById<RecyclerView>(R.id.editor_options)
                    .smoothScrollToPosition(0)
            }
            previousIndex = 0
        }

        if (!hideChecks) {
            // Compared by value, so any entry equal to one of the first three hides its check
            // mark; the array needs at least three entries.
            val checkVisibility =
                if (items[position] == items[0] || items[position] == items[1] || items[position] == items[2])
                    View.GONE else View.VISIBLE
            holder.checkMark.visibility = checkVisibility
        }

        val pos = holder.adapterPosition

        val parts = splitText(items[pos], ":")
        // For an entry "star:x", the drawable named "star" is looked up. getIdentifier returns 0
        // when no drawable has that name.
        val resId = context.resources.getIdentifier(parts[0], "drawable", context.packageName)
        holder.icon.setImageResource(resId)

        if (pos == selectedIndex) {
            holder.container.setBackgroundResource(R.drawable.round_corners_item_selected)
        } else {
            holder.container.setBackgroundResource(R.drawable.round_corners_item)
        }

        holder.itemView.setOnClickListener(ItemClickListener(this, pos))
    }
}
