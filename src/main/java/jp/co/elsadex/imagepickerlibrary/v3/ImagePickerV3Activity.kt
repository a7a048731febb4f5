/*
 * Shows a photo grid for one album at a time, with a slide-down panel listing album names for
 * switching. onCreate loads a map from album name to media files according to
 * configuration.mediaType, sorts the names, and wires an album list and a photo grid to two
 * SectionAdapters. selectAlbum refills the shared photoItems list for a position in albumNames.
 * toggleAlbumPanel animates the panel open or closed with a one-second debounce. Both keep
 * panelOpen and the arrow icon in step.
 */
package jp.co.elsadex.imagepickerlibrary.v3

import app.adapter.GridSpacingItemDecoration
import app.adapter.SectionAdapter

import albumbinding.ActivityBinding

import base.HostActivity

import insets.WindowInsetsHandler

import app.sorting.ImageLoader

import imagepicker.ui.ImagePickerConfiguration

import imagepicker.ui2.AnimationListener
import imagepicker.ui2.ClickHandler
import imagepicker.ui2.ItemCallbacks

import sorting.AlbumOrderComparator

import app.jalnetec.ui.UiUtils

import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.co.elsadex.imagepickerlibrary.R

import media.file.MediaFile

open class ImagePickerV3Activity : HostActivity() {
    internal lateinit var binding: ActivityBinding
    /**
     * Positions passed to selectAlbum index into this list, after onCreate has sorted it.
     */
    private val albumNames = ArrayList<String>()
    internal val photoItems = ArrayList<MediaFile>()
    private var albumAdapter: SectionAdapter? = null
    private var photoAdapter: SectionAdapter? = null
    private var panelOpen = false
    /**
     * Elapsed-realtime milliseconds of the last accepted panel toggle, used for the one-second
     * debounce.
     */
    private var lastClickTime: Long = 0
    internal lateinit var configuration: ImagePickerConfiguration
    /**
     * onCreate requires intent extras, because this is assigned only inside that branch and read
     * right after it.
     */
    internal lateinit var albums: HashMap<String, ArrayList<MediaFile>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content set here is replaced by the separately inflated view set below, which is the
        // one the binding holds.
        setContentView(2131558451)
        val view = layoutInflater.inflate(2131558451, null, false)
        val panel = UiUtils.findChildViewById(2131361898, view) as LinearLayout?
            ?: throw missingViewException(view, 2131361898)
        val backButton = UiUtils.findChildViewById(2131362036, view) as ImageButton?
            ?: throw missingViewException(view, 2131362036)
        UiUtils.findChildViewById(2131362528, view) as RelativeLayout?
            ?: throw missingViewException(view, 2131362528)
        val arrowImage = UiUtils.findChildViewById(2131362631, view) as ImageView?
            ?: throw missingViewException(view, 2131362631)
        val photosList = UiUtils.findChildViewById(2131362889, view) as RecyclerView?
            ?: throw missingViewException(view, 2131362889)
        val albumsList = UiUtils.findChildViewById(2131362890, view) as RecyclerView?
            ?: throw missingViewException(view, 2131362890)
        val titleView = UiUtils.findChildViewById(2131363219, view) as TextView?
            ?: throw missingViewException(view, 2131363219)
        UiUtils.findChildViewById(2131363221, view) as TextView?
            ?: throw missingViewException(view, 2131363221)
        val layout = view as RelativeLayout
        binding = ActivityBinding(layout, panel, backButton, arrowImage, photosList, albumsList, titleView)
        setContentView(layout)
        val root = binding.root as RelativeLayout
        ViewCompat.setOnApplyWindowInsetsListener(root, WindowInsetsHandler(0))
        root.requestApplyInsets()
        val bundle = intent?.extras
        if (null != bundle) {
            // fillDefaults runs before mediaType, the theme extensions and columnCount are read.
            configuration = bundle.getSerializable("configuration") as ImagePickerConfiguration
            configuration.fillDefaults(this)
            MediaFile.BASIC_EXTENSIONS = configuration.theme.extensions
            val mediaTypeSeleceted = configuration.mediaType
            // mediaType 2 uses ImageLoader.loadAlbums, 1 uses loadMediaAlbums with false, and any
            // other value uses it with true.
            albums = if (mediaTypeSeleceted == 2) {
                com.bumptech.glide.c_2.s()
                ImageLoader.loadAlbums(this)
            } else if (mediaTypeSeleceted == 1) {
                com.bumptech.glide.c_2.s().loadMediaAlbums(this, false)
            } else {
                com.bumptech.glide.c_2.s().loadMediaAlbums(this, true)
            }
        }

        // An empty map leaves albumNames empty, and selectAlbum(0) then falls back to the photos
        // string as the title.
        if (albums.size > 0) {
            val keys: Set<String> = albums.keys
            albumNames.addAll(keys.toList())
            albumNames.sortWith(AlbumOrderComparator(this, 2))
            // Reversing after the sort leaves the names in the opposite of the comparator's order,
            // so position 0 holds the name it would put last.
            albumNames.reverse()
        }

        // Setup adapters with click callbacks
        val albumCallbacks = ItemCallbacks(this, 0)
        albumAdapter = SectionAdapter(
            albumNames,
            R.layout.item_album,
            albumCallbacks
        )
        val photoCallbacks = ItemCallbacks(this, 1)
        photoAdapter = SectionAdapter(
            photoItems,
            R.layout.item_photo,
            photoCallbacks
        )

        // Setup RecyclerViews
        val albumLayoutManager = LinearLayoutManager(this)
        val albumsRecycler = binding.albumsList as RecyclerView
        albumsRecycler.layoutManager = albumLayoutManager
        albumsRecycler.adapter = albumAdapter
        val photoLayoutManager =
            GridLayoutManager(this, configuration.columnCount)
        val photosRecycler = binding.photosList as RecyclerView
        photosRecycler.layoutManager = photoLayoutManager
        // The column count also serves as the spacing value, so 3 columns give a spacing of 3.
        val spacingInPixels = configuration.columnCount
        photosRecycler.addItemDecoration(
            GridSpacingItemDecoration(
                2, spacingInPixels, 2, false
            )
        )
        photosRecycler.adapter = photoAdapter

        // Load first album by default
        selectAlbum(0)

        // Click handlers
        (binding.arrowImage as ImageView).setOnClickListener(ClickHandler(this, 0))
        (binding.title as TextView).setOnClickListener(ClickHandler(this, 1))
        (binding.backButton as ImageButton).setOnClickListener(ClickHandler(this, 2))
    }

    /**
     * Closes the panel without animation, then rebuilds photoItems as one fixed drawable entry
     * followed by the chosen album's files. For example, with albumNames [A, B], position 1 titles
     * the screen B and lists the fixed entry plus albums[B]. A position past the end uses the
     * photos string as the name, and if albums has no such key only the fixed entry remains.
     */
    fun selectAlbum(position: Int) {
        (binding.arrowImage as ImageView).setImageResource(R.drawable.ic_chevron_down_white_24dp)
        (binding.panel as LinearLayout).visibility = View.INVISIBLE
        panelOpen = false
        val albumName = if (position < albumNames.size) {
            albumNames[position]
        } else {
            getString(R.string.photos)
        }
        (binding.title as TextView).text = albumName
        photoItems.clear()
        photoItems.add(MediaFile().apply {
            path = "drawable://2131230929"
            name = "png"
        })
        (albums[albumName])?.let { photoItems.addAll(it) }
        photoAdapter?.notifyDataSetChanged()
    }

    /**
     * Builds the exception thrown for an absent required child view, naming it by resource name.
     */
    private fun missingViewException(view: View, id: Int): NullPointerException =
        NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

    companion object {
        @JvmField
        val initialValue = 0

        // Ignores a call within 1000 ms of the last accepted one. For example, if a call is
        // accepted at 5000, a call at 5600 returns early and one at 6200 proceeds, because
        // lastClickTime moves only on acceptance.
        @JvmStatic
        fun toggleAlbumPanel(activity: ImagePickerV3Activity) {
            if (SystemClock.elapsedRealtime() - activity.lastClickTime < 1000) {
                return
            }
            activity.lastClickTime = SystemClock.elapsedRealtime()

            // Closing slides the panel from 0 up to minus its height over one second, leaving it
            // visible here, with AnimationListener(activity, 0) attached.
            if (activity.panelOpen) {
                (activity.binding.arrowImage as ImageView).setImageResource(R.drawable.ic_chevron_down_white_24dp)
                activity.panelOpen = false
                val panel = activity.binding.panel as LinearLayout
                val height = panel.height.toFloat()
                panel.translationY = 0f
                val animation = ObjectAnimator.ofFloat(panel, "translationY", -height)
                animation.duration = 1000
                animation.addListener(AnimationListener(activity, 0))
                animation.start()
            } else {
                (activity.binding.arrowImage as ImageView).setImageResource(R.drawable.ic_chevron_up_white_24dp)
                activity.panelOpen = true
                val panel = activity.binding.panel as LinearLayout
                panel.visibility = View.VISIBLE
                val height = panel.height.toFloat()
                panel.translationY = -height
                val animation = ObjectAnimator.ofFloat(panel, "translationY", 0f)
                animation.duration = 1000
                animation.addListener(AnimationListener(activity, 1))
                animation.start()
            }
        }
    }
}
