/*
 * Lists sketch thumbnails stored in the app's assets. Each item name becomes a thumbnail asset
 * path, an edit image path and an optional number. A click passes all three to the listener
 * through ClickAction kind 0.
 */
package ui.sketch.adapters

import app.dispatch.MultiHolder
import app.imageeditor.ui.PrintSuccessHandler

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.text.pad
import com.bumptech.glide.Glide
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaMyCollectionActivity

class SketchThumbAdapter(
    val activity: MideNiaMyCollectionActivity,
    val items: ArrayList<String>,
    val thumbPrefix: String,
    val editPrefix: String,
    val listener: PrintSuccessHandler
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var binding: MultiHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Must be assigned before the holder is built, because SketchThumbHolder reads its root
        // view from this field.
        binding = MultiHolder.inflate(LayoutInflater.from(parent.context), parent)
        return SketchThumbHolder(this, binding)
    }

    override fun getItemCount() = this.items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val thumbHolder = holder  as SketchThumbHolder
        val item = items[position]

        // For item "05", this is thumbPrefix + "05_edit.png", and the edit path is editPrefix +
        // "05.png".
        val thumbSrc = thumbPrefix + item + "_edit.png"
        val path = editPrefix + item + ".png"

        val index = try {
            Integer.parseInt(pad(2, item))
        } catch (ex:Exception) {
            // A result that does not parse as a number leaves the index null for the listener.
            null
        }

        Glide.with(activity)
            .load("file:///android_asset/$thumbSrc")
            .into(thumbHolder.imageView)

        val listener = ClickAction(this, thumbSrc, path, index, 0)
        thumbHolder.itemView.setOnClickListener(listener)
    }
}
