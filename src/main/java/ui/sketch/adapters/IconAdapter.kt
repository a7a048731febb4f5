/*
 * Shows icon entities in a RecyclerView with multi-selection. Positions set through
 * toggleSelection are stored in a sparse array, drawn with a check mark on bind, and read back as
 * a list. Each bind loads the icon file through Glide, tints white icons gray, and attaches a
 * click listener built from the adapter, the holder and the position.
 */
package ui.sketch.adapters

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.collage.ClickActionListener
import app.db.entity.FgIconEntity
import app.dispatch.MultiHolder
import app.icons.IconViewHolder as ImageHistoryStatus
import com.bumptech.glide.Glide
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaMyCollectionActivity

import java.io.File

class IconAdapter(
    var iconsList: ArrayList<FgIconEntity>,
    val activity: MideNiaMyCollectionActivity,
    val printActivity: MideNiaMyCollectionActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only selected positions are kept as keys. Deselecting deletes the key instead of storing
     * false, so every stored value is true.
     */
    val selectedPositions = SparseBooleanArray(iconsList.size)
    var multiSelect: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = MultiHolder.inflate(LayoutInflater.from(parent.context), parent)
        return ImageHistoryStatus(this, binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ImageHistoryStatus
        val isChecked = selectedPositions[position, false]

        if (isChecked) {
            itemHolder.getCheckedIcon().visibility = View.VISIBLE
        } else {
            // Both states are set explicitly because holders are reused for other positions.
            // INVISIBLE keeps the item's layout size unchanged.
            itemHolder.getCheckedIcon().visibility = View.INVISIBLE
        }

        itemHolder.setPosition(position)
        val path = iconsList[position].iconPath

        val imageView = itemHolder.getImageView()
        if (path != null) {
            // No load is started when the entity has no path.
            Glide.with(activity)
                .`as`(Drawable::class.java)
                .load(File(path))
                .into(imageView)
        }

        if(iconsList[position].isWhite) {
            imageView.setColorFilter(
                Color.parseColor("#B2B2B2"),
                PorterDuff.Mode.SRC_ATOP
            )
        } else {
            // Clearing matters because a reused holder may still carry the gray filter from a
            // white icon.
            imageView.clearColorFilter()
        }

        val pos = position
        itemHolder.itemView.setOnClickListener(ClickActionListener(view@ this,itemHolder,pos))
    }

    override fun getItemCount(): Int {
        return iconsList.size
    }

    fun getCheckedPositions(): ArrayList<Int> {
        return ArrayList<Int>(selectedPositions.size()).apply {
            repeat(selectedPositions.size()) {
                // Keys come back in ascending order, so selecting 5 and then 2 returns [2, 5].
                add(selectedPositions.keyAt(it))
            }
        }
    }

    fun toggleSelection(position: Int): Boolean {
        val newValue = if (selectedPositions[position, false]) {
            selectedPositions.delete(position)
            false
        } else {
            selectedPositions.put(position, true)
            true
        }
        // Redraws only this item so its check mark matches the new state.
        notifyItemChanged(position)
        return newValue
    }
}
