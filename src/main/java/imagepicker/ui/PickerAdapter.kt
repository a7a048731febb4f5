/*
 * One RecyclerView adapter serves two modes, chosen by which constructor runs. Image mode shows
 * MediaFile thumbnails with an optional video label and sends clicks to a SectionClickListener.
 * Brush mode shows drawables named by strings, highlights the cell whose position equals selection
 * and sends clicks to a SelectionClickListener. items and listener are typed Any and are cast
 * according to mode in every callback, so a mode must always be paired with its matching data.
 */
package imagepicker.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SectionClickListener
import app.editor2.StampEditor
import app.tools.EraserViewHolder
import app.tools.SelectionClickListener
import media.file.MediaFile
import jp.co.elsadex.imagepickerlibrary.R

internal class PickerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds an ArrayList<MediaFile> in image mode or an Array<String> in brush mode.
     */
    private val items: Any

    private val context: Context?
    @JvmField val listener: Any?
    private val mode: Int
    val images: Any get() = items
    /**
     * Image mode fixes it at 1 and passes it to each load call; brush mode treats it as the
     * highlighted position.
     */
    @JvmField var selection = 0

    constructor(images: ArrayList<MediaFile>,
                context: Context?, listner: ImageSelectionListener) {
        this.mode = MODE_IMAGES
        this.items = images
        this.context = context
        this.listener = listner
        this.selection = 1
    }

    constructor(items: Array<String>, context: Context?, listener: StampEditor?) {
        this.mode = MODE_BRUSH
        this.items = items
        this.context = context
        this.listener = listener
        // The StampEditor must be non-null, or the !! throws; its scaleFactor becomes the first
        // highlighted position.
        this.selection = listener?.scaleFactor!!
    }

    override fun getItemCount(): Int {
        when (mode) {
            MODE_IMAGES -> {
                val images = items as ArrayList<MediaFile>
                // Returns the list size, so an empty list gives 0.
                return if (images.size > 0) images.size else 0
            }

            else -> {
                return (items as Array<String>).size
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (mode) {
            MODE_IMAGES -> {
                val imageView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_main_grid, parent, false)
                ImageViewHolder(imageView)
            }

            else -> {
                // Brush mode inflates with the constructor's context, which must be non-null,
                // rather than the parent's.
                val view = LayoutInflater.from(context).inflate(R.layout.eraser_item, parent, false)
                EraserViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            MODE_IMAGES -> {
                val images = items as ArrayList<MediaFile>
                val mediaFile = images[position]
                val imageViewHolder = holder as ImageViewHolder
                val ivImage = imageViewHolder.itemView.findViewById<ImageView>(R.id.image)
                val videoTag =
                    imageViewHolder.itemView.findViewById<TextView>(R.id.videoIcon)
                // Requires a non-null context, like every image-mode bind.
                com.bumptech.glide.c_2.s().load(context!!, mediaFile, ivImage, selection)

                if (mediaFile.hasVideoExtension()) {
                    videoTag.setVisibility(View.VISIBLE)
                    videoTag.setText(mediaFile.label)
                } else {
                    videoTag.setVisibility(View.GONE)
                }
                // Each bind installs a fresh listener carrying the current position, so recycled
                // cells report their new position.
                holder.itemView.setOnClickListener(
                    SectionClickListener(this, position, 3)
                )
            }

            else -> {
                val strings = (items as Array<String>)
                val eraserViewHolder = holder as EraserViewHolder
                val resourceName = strings[position]
                // The drawable is looked up by its resource name in the app's own package.
                val drawableId: Int = context!!.resources
                    .getIdentifier(resourceName, "drawable", context.getPackageName())
                eraserViewHolder.icon.setImageResource(drawableId)

                val adapterPosition = eraserViewHolder.getAdapterPosition()
                // Both branches set a background, so a recycled cell drops a stale highlight.
                if (adapterPosition == selection) {
                    eraserViewHolder.container
                        .setBackgroundResource(R.drawable.square_shadow_selected)
                } else {
                    eraserViewHolder.container
                        .setBackgroundResource(R.drawable.square_shadow)
                }
                eraserViewHolder.itemView.setOnClickListener(
                    SelectionClickListener(this,
                        adapterPosition, eraserViewHolder)
                )
            }
        }
    }

    companion object {
        /**
         * Mode values set only by the constructors.
         */
        private const val MODE_IMAGES = 0
        private const val MODE_BRUSH = 1
    }
}
