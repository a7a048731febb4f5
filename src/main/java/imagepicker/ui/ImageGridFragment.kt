/*
 * Shows a grid of media items copied from the hosting activity's selectedItems. onAttach takes the
 * activity as the ColorResultStore listener and onCreate reads the configuration from the "config"
 * argument. onCreate then builds one SectionAdapter over the shared images list, with this
 * fragment as its ItemListener. onCreateView sets the grid's column count and spacing, refills the
 * list and notifies the adapter. The adapter then calls back into onItemClick to bind each cell
 * and onItemSelected to pass the chosen item to the listener.
 */
package imagepicker.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.GridSpacingItemDecoration
import app.adapter.ItemListener
import app.adapter.SectionAdapter
import jp.co.elsadex.imagepickerlibrary.v2.ImagePickerActivity
import media.file.MediaFile
import jp.co.elsadex.imagepickerlibrary.R
import picker.ImageChoiceListener as ColorResultStore

class ImageGridFragment : Fragment(), ItemListener {
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    var listener: ColorResultStore? = null
    /**
     * The adapter holds this same list instance, so clearing or filling it changes what the grid
     * shows once the adapter is notified.
     */
    private val images = ArrayList<MediaFile>()
    private lateinit var adapter: SectionAdapter
    private lateinit var configuration: ImagePickerConfiguration

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement ColorResultStore; any other host makes attaching throw.
        listener = if (context is ColorResultStore) {
            context
        } else {
            throw RuntimeException("Activity must implement ImageListFragmentCallback")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Arguments must carry "config"; otherwise configuration stays unset and onCreateView
            // throws when it reads columnCount.
            configuration = it.getSerializable("config") as ImagePickerConfiguration
        }

        // Created once per fragment instance, so a recreated view reuses the same adapter and
        // list.
        adapter = SectionAdapter(images, R.layout.item_main_grid, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_image_grid, container, false)

        rootView.findViewById<RecyclerView>(R.id.grid)?.apply {
            // Each grid lookup is null-safe, so a layout without R.id.grid shows nothing instead
            // of throwing.
            layoutManager = GridLayoutManager(context, configuration.columnCount)
        }
        rootView.findViewById<RecyclerView>(R.id.grid)
            ?.addItemDecoration(GridSpacingItemDecoration(2, configuration.columnCount, 2, false))

        rootView.findViewById<RecyclerView>(R.id.grid)?.adapter = adapter

        images.clear()

        // The listener must also be an ImagePickerActivity or this cast throws; a null
        // selectedItems leaves the grid empty.
        images.addAll((listener as ImagePickerActivity).selectedItems ?: arrayListOf())

        // notify data changes to list adapater
        adapter.notifyDataSetChanged()

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Binds a media item to its grid cell: thumbnail plus the video label when it is a video.
     */
    override fun onItemClick(position: Int, itemView: View, model: Any) {
        (model as MediaFile)
        val ivImage =
            itemView.findViewById<ImageView>(R.id.image)
        val videoIcon = itemView.findViewById<TextView>(R.id.videoIcon)
        com.bumptech.glide.c_2.s().load(context!!, model, ivImage, 1)
        // Every bind sets the label's visibility explicitly, so a recycled cell never keeps a
        // video label from an earlier item.
        if (model.hasVideoExtension()) {
            videoIcon.setVisibility(View.VISIBLE)
            videoIcon.setText(model.label)
        } else {
            videoIcon.setVisibility(View.GONE)
        }
    }

    override fun onItemSelected(position: Int) {
        // The position indexes images directly and must lie within its current size.
        listener?.onImageChosen(images[position])
    }
}
