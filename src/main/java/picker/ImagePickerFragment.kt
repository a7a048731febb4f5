/*
 * Loads the device's moments and albums each time the view is created, filtered by the
 * configuration's media type. The moments go to the host activity, while the albums are kept here
 * by name. The moments tab puts a MomentListFragment into the child container; the albums tab
 * removes it and shows the sorted album list, whose rows are bound in onItemClick and whose taps
 * reach onItemSelected. onCreate must read the configuration before onCreateView uses it.
 */
package picker

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemListener
import app.adapter.SectionAdapter
import app.sorting.ImageLoader
import imagepicker.ui.ImageGridFragment
import imagepicker.ui.ImagePickerConfiguration
import imagepicker.ui.MomentListFragment
import jp.co.elsadex.imagepickerlibrary.R
import jp.co.elsadex.imagepickerlibrary.v2.ImagePickerActivity
import media.file.MediaFile

/**
 * The picker's main page: a moments tab (media grouped by day) and an albums tab. Opening an album
 * shows its files in an ImageGridFragment on the host's back stack.
 */
class ImagePickerFragment : Fragment(), ItemListener {
    /**
     * Read from the "configuration" argument in onCreate, and passed on to every child fragment
     * under "config".
     */
    private lateinit var configuration: ImagePickerConfiguration
    /**
     * Album names in sorted order; adapter positions index into this list, so it must match the
     * adapter's items.
     */
    private val albumNames = ArrayList<Any?>()
    /**
     * Maps each album name to its files; the whole map is replaced each time the view is created.
     */
    private var albums: HashMap<String, ArrayList<MediaFile>> = HashMap()
    private lateinit var momentsTab: TextView
    private lateinit var albumsTab: TextView
    private lateinit var albumList: RecyclerView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hosts not marked with PickerCallbacks are rejected at attach, before any view is made.
        if (context !is PickerCallbacks) {
            throw RuntimeException("Activity must implement PickerCallbacks")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configuration = requireArguments().getSerializable("configuration") as ImagePickerConfiguration
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_image_picker, container, false)
        val host = requireActivity() as ImagePickerActivity
        val context = requireContext()
        // mediaType 1 lists photos, 2 videos, anything else both.
        val includeImages = configuration.mediaType != 2
        val includeVideos = configuration.mediaType != 1
        host.extraOptions = ImageLoader.loadMoments(context, includeImages, includeVideos)
        // Without images, the albums come from loadAlbums; otherwise loadMediaAlbums is told
        // whether videos are wanted. For example, mediaType 2 makes includeImages false, so
        // loadAlbums is used.
        albums = if (!includeImages) ImageLoader.loadAlbums(context) else ImageLoader.loadMediaAlbums(context, includeVideos)
        albumNames.clear()
        // Cleared before refilling so that a recreated view doesn't list any name twice.
        albumNames.addAll(albums.keys.sorted())

        momentsTab = rootView.findViewById(R.id.picker_moments_tab)
        albumsTab = rootView.findViewById(R.id.picker_albums_tab)
        albumList = rootView.findViewById(R.id.picker_album_list)
        momentsTab.text = configuration.momentsLabel
        albumsTab.text = configuration.albumsLabel
        albumList.layoutManager = LinearLayoutManager(context)
        albumList.adapter = SectionAdapter(albumNames, R.layout.item_album, this)
        momentsTab.setOnClickListener { showMoments() }
        albumsTab.setOnClickListener { showAlbums() }
        // The moments tab is the one shown first.
        showMoments()
        return rootView
    }

    private fun showMoments() {
        momentsTab.isSelected = true
        albumsTab.isSelected = false
        albumList.visibility = View.GONE
        val moments = MomentListFragment()
        moments.arguments = Bundle().apply { putSerializable("config", configuration) }
        childFragmentManager.beginTransaction().replace(R.id.picker_container, moments).commit()
    }

    private fun showAlbums() {
        momentsTab.isSelected = false
        albumsTab.isSelected = true
        // Removing the moments fragment, if present, leaves the container empty so the album list
        // shows on its own.
        childFragmentManager.findFragmentById(R.id.picker_container)?.let {
            childFragmentManager.beginTransaction().remove(it).commit()
        }
        albumList.visibility = View.VISIBLE
    }

    /** Binds one album row: its first file as thumbnail, its name and its file count. */
    override fun onItemClick(position: Int, view: View, item: Any?) {
        val name = item as String
        // A name with no album entry leaves the row untouched.
        val files = albums[name] ?: return
        view.findViewById<TextView>(R.id.text_name)?.text = name
        view.findViewById<TextView>(R.id.text_num)?.text = files.size.toString()
        val image = view.findViewById<ImageView>(R.id.image_main)
        // The thumbnail loads only when the row has an image view and the album has at least one
        // file.
        if (image != null && files.isNotEmpty()) ImageLoader.load(requireContext(), files[0], image, 1)
    }

    override fun onItemSelected(position: Int) {
        // The position indexes albumNames, which holds the adapter's items in sorted order.
        val name = albumNames[position] as String
        val host = requireActivity() as ImagePickerActivity
        // The grid reads the host's selection, so it is set before the grid is added; an unknown
        // name gives an empty list.
        host.selectedItems = albums[name] ?: ArrayList()
        (host.binding.titleView as TextView).text = name
        val grid = ImageGridFragment()
        grid.arguments = Bundle().apply { putSerializable("config", configuration) }
        // The grid is added over rootLayout with the album name as its back-stack entry, so back
        // returns to the album list.
        host.supportFragmentManager.beginTransaction()
            .add(R.id.rootLayout, grid)
            .addToBackStack(name)
            .commit()
    }
}
