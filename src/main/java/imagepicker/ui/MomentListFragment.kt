/*
 * Shows media grouped under one header per entry of the hosting activity's extraOptions map.
 * onCreateView wraps an image-mode PickerAdapter in a SectionedGridAdapter, then flattens the
 * map's entries into one images list. For each entry it records where its items begin. It then
 * sorts the sections and stores each one in the adapter's sectionHeaders at a position that also
 * counts the headers placed before it.
 */
package imagepicker.ui

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.GridSpacingItemDecoration
import app.adapter.SectionComparator
import app.adapter.SectionedGridAdapter
import app.adapter.TextRange
import jp.co.elsadex.imagepickerlibrary.v2.ImagePickerActivity
import media.file.MediaFile
import jp.co.elsadex.imagepickerlibrary.R
import java.util.Arrays

class MomentListFragment : Fragment() {
    private var listener: ImageSelectionListener? = null
    private val images = ArrayList<MediaFile>()
    private var adapter: SectionedGridAdapter? = null
    private lateinit var configuration: ImagePickerConfiguration

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement ImageSelectionListener; the listener!! calls below also need the
        // fragment to be attached.
        listener = if (context is ImageSelectionListener) {
            context
        } else {
            throw RuntimeException("Activity must implement MomentListCallback")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Arguments must carry "config", or reading columnCount in onCreateView throws.
            configuration = it.getSerializable("config") as ImagePickerConfiguration
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_image_grid, container, false)

        rootView.findViewById<RecyclerView>(R.id.grid)?.apply {
            layoutManager = GridLayoutManager(context, configuration.columnCount)
        }
        rootView.findViewById<RecyclerView>(R.id.grid)
            ?.addItemDecoration(GridSpacingItemDecoration(2, configuration.columnCount, 2, false))

        // The inner PickerAdapter shares the images list, so items added below reach it without
        // another copy.
        adapter = SectionedGridAdapter(
            requireContext(), rootView.findViewById(R.id.grid),
            PickerAdapter(images, requireContext(), listener!!)
        )

        rootView.findViewById<RecyclerView>(R.id.grid)?.adapter = adapter

        val mSections = ArrayList<TextRange>()

        images.clear()

        // The listener must also be an ImagePickerActivity; a null extraOptions gives no sections
        // and an empty grid.
        val selectedItems =
            (listener!! as ImagePickerActivity).extraOptions ?: HashMap()

        // One section per moment, starting at the current image count
        selectedItems.entries.forEach { entry ->
            val section = TextRange().apply {
                // The start is the item count before this entry's items are added. For example,
                // entries of 3 and 2 items start at 0 and 3.
                startIndex = this@MomentListFragment.images.size
                text = entry.key
            }
            mSections.add(section)
            images.addAll(entry.value)
        }

        adapter?.let { it1 ->
            val sections: Array<TextRange> = mSections.toTypedArray()
            val sparseArray: SparseArray<TextRange> = it1.sectionHeaders
            // Cleared first so that a recreated view does not keep headers from an earlier pass.
            sparseArray.clear()
            Arrays.sort(sections, SectionComparator(0))
            var offset = 0

            // Each header shifts the following sections down by one position
            for (section in sections) {
                // The start is shifted by the number of headers before this one. With starts 0 and
                // 3, the headers land at 0 and 4, because the first header takes position 0.
                section.endIndex = section.startIndex + offset
                sparseArray.append(section.endIndex, section)
                offset++
            }
            // Called only once all headers are in place, so the grid redraws with items and
            // headers together.
            it1.notifyDataSetChanged()
        }

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
