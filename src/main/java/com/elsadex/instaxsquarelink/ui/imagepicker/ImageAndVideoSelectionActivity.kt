/*
 * onCreate reads the picker configuration and print extras, builds the grid and calls loadMedia.
 * loadMedia queries ImageLoader and groups the results by directory into albums. showAlbum then
 * refills the mediaItems list, which is the same list SectionAdapter draws from. The adapter calls
 * onItemClick to bind each cell and onItemSelected when a cell is tapped. A picked photo is copied
 * to an output image, then either returned or routed by print mode. Album picks and extracted
 * video frames come back through onActivityResult under the two request codes.
 */
package com.elsadex.instaxsquarelink.ui.imagepicker

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemListener
import app.adapter.SectionAdapter
import app.imageeditor.ui.ImageEditorNavigator
import app.imaging.CameraImageHelper
import app.jalnetec.display.PrintContentType
import app.jalnetec.display.PrintMode
import app.preview.PrintTypeInfo
import app.print.BaseScreenActivity
import app.settings.AppHelper
import app.sorting.ImageLoader
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerDataSetUpActivity
import imagepicker.ui.ImagePickerConfiguration
import jp.co.elsadex.imagepickerlibrary.v4.AlbumListActivity
import media.file.MediaFile

/**
 * Lists the device's photos (and videos, when the picker configuration allows them) and hands the
 * chosen one on: to the caller as `image_url` when started for a result, otherwise to the screen
 * that the print type needs. A video first goes to VideoPreviewActivity to pick a frame.
 */
class ImageAndVideoSelectionActivity : BaseScreenActivity(), ItemListener {

    /**
     * Assigned in onCreate before anything reads it.
     */
    lateinit var configuration: ImagePickerConfiguration
    var printTypeInfo: PrintTypeInfo? = null
    var arEditTypeSelected: PrintContentType? = null
    var displayType: PrintContentType? = null
    /**
     * Forwarded only to the AR scan setup screen.
     */
    var threeDimenModelSelected = 0
    /**
     * Decides whether a pick ends in setResult and finish or opens the next screen.
     */
    var isForResult = false

    /** Media of the shown album, newest first. */
    val mediaItems = ArrayList<MediaFile>()
    /**
     * Keyed by MediaFile.directory; insertion order follows allMedia, and the album list screen
     * receives the keys in that order.
     */
    var albums: LinkedHashMap<String, ArrayList<MediaFile>> = LinkedHashMap()
    var allMedia = ArrayList<MediaFile>()
    /** Null shows every album. */
    var currentAlbum: String? = null
    /**
     * Shares the mediaItems list instance, so showAlbum's in-place edits are what the grid shows
     * after notifyDataSetChanged.
     */
    var adapter: SectionAdapter? = null
    lateinit var albumButton: TextView
    lateinit var grid: RecyclerView
    lateinit var emptyText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_and_video_selection)
        setTitleRes(R.string.photos)

        // A missing extra, or one of another type, falls back to a default configuration.
        configuration = intent.extras?.getSerializable("configuration") as? ImagePickerConfiguration
            ?: ImagePickerConfiguration()
        // Fills defaults before columnCount, mediaLabel and the theme extensions are read below.
        configuration.fillDefaults(this)
        // Writes a value shared by all MediaFile use, and does so before loadMedia queries the
        // store.
        MediaFile.BASIC_EXTENSIONS = configuration.theme.extensions
        @Suppress("DEPRECATION")
        printTypeInfo = intent.getParcelableExtra("paramPrintTypeInfo")
        arEditTypeSelected = intent.getSerializableExtra("paramArEditTypeSelected") as? PrintContentType
        displayType = intent.getSerializableExtra("displayType") as? PrintContentType
        threeDimenModelSelected = intent.getIntExtra("threeDimenModelSelected", 0)
        isForResult = intent.getBooleanExtra("paramIsForResult", false)

        albumButton = findViewById(R.id.selection_album_button)
        grid = findViewById(R.id.selection_grid)
        emptyText = findViewById(R.id.selection_empty_text)
        grid.layoutManager = GridLayoutManager(this, configuration.columnCount)
        adapter = SectionAdapter(mediaItems, R.layout.item_main_grid, this)
        grid.adapter = adapter
        // The chosen album comes back under REQUEST_ALBUM as the albumName extra.
        albumButton.setOnClickListener {
            startActivityForResult(
                Intent(this, AlbumListActivity::class.java).putExtra("albumNames", ArrayList(albums.keys)),
                REQUEST_ALBUM
            )
        }
        // Must run after albumButton and emptyText are found, because showAlbum writes to both.
        loadMedia()
    }

    /** Reads the media store again and shows the current album. */
    fun loadMedia() {
        // mediaType 1 lists photos, 2 videos, anything else both; videos only while selectable.
        val includeImages = configuration.mediaType != 2
        // For example, mediaType 1 gives images only, and mediaType 0 with videoSelectable false
        // also gives images only.
        val includeVideos = configuration.mediaType != 1 && configuration.videoSelectable
        allMedia = ImageLoader.loadMedia(this, includeImages, includeVideos)
        // A fresh map drops albums whose files no longer appear after a reload.
        albums = LinkedHashMap()
        for (file in allMedia) albums.getOrPut(file.directory) { ArrayList() }.add(file)
        showAlbum(currentAlbum)
    }

    fun showAlbum(name: String?) {
        // A name that is unknown, for example an album emptied since the last load, falls back to
        // showing all media.
        currentAlbum = if (name != null && albums.containsKey(name)) name else null
        mediaItems.clear()
        // The non-null assertion holds because currentAlbum is only kept when albums contains it.
        mediaItems.addAll(if (currentAlbum == null) allMedia else albums[currentAlbum]!!)
        albumButton.text = currentAlbum ?: configuration.mediaLabel
        emptyText.visibility = if (mediaItems.isEmpty()) View.VISIBLE else View.GONE
        adapter?.notifyDataSetChanged()
    }

    /** Binds a grid cell: the thumbnail, plus the length label for a video. */
    override fun onItemClick(position: Int, view: View, item: Any?) {
        // Throws a ClassCastException if the adapter passes anything other than a MediaFile.
        val file = item as MediaFile
        ImageLoader.load(this, file, view.findViewById<ImageView>(R.id.image), 1)
        val label = view.findViewById<TextView>(R.id.videoIcon)
        if (file.hasVideoExtension()) {
            label.visibility = View.VISIBLE
            label.text = file.label
        } else {
            label.visibility = View.GONE
        }
    }

    override fun onItemSelected(position: Int) {
        // Out-of-range positions and taps rejected by isClickAllowed(1000) are ignored.
        if (position !in mediaItems.indices || !isClickAllowed(1000)) return
        onMediaSelected(mediaItems[position])
    }

    fun onMediaSelected(file: MediaFile) {
        if (file.hasVideoExtension()) {
            val intent = Intent(this, VideoPreviewActivity::class.java).apply {
                putExtra("param_video_file_path", file.getUri().toString())
                // Without print type info, the video screen gets the SIMPLE_PRINT value.
                putExtra("param_print_type_value", printTypeInfo?.printMode?.value ?: PrintMode.SIMPLE_PRINT.value)
                putExtra("param_image_result_mode", isForResult)
                putExtra("paramPrintTypeInfo", printTypeInfo)
            }
            // Only in result mode does this screen wait for the extracted frame; otherwise the
            // video screen takes over the flow.
            if (isForResult) startActivityForResult(intent, REQUEST_VIDEO_FRAME) else startActivity(intent)
            return
        }
        // For example, a print type fileName of "card" gives "card.jpg"; without print type info,
        // the configuration's edit file name is used.
        val fileName = printTypeInfo?.fileName?.let { "$it.jpg" } ?: configuration.editImageFileName
        val imageUri = ImageLoader.createOutputImage(this, file, fileName, 0, 0)
        // If the copy fails, the error is logged and the picker stays open.
        if (imageUri == null) {
            Log.e("ImageAndVideoSelection", "The picked image could not be read: ${file.getUri()}")
            return
        }
        if (isForResult) {
            returnImage(imageUri.toString(), false)
        } else {
            openNextScreen(imageUri)
        }
    }

    /**
     * Both extras are read by the caller; finish closes the picker right after the result is set.
     */
    fun returnImage(imageUrl: String, isExtractedFromVideo: Boolean) {
        val result = Intent()
        result.putExtra("image_url", imageUrl)
        result.putExtra("isExtractedFromVideo", isExtractedFromVideo)
        setResult(RESULT_OK, result)
        finish()
    }

    /** Opens the screen the print type continues with. */
    fun openNextScreen(imageUri: Uri) {
        val path = imageUri.toString()
        // A null printTypeInfo or any unlisted mode opens the image editor.
        when (printTypeInfo?.printMode) {
            PrintMode.AR_PRINT -> {
                (arEditTypeSelected ?: displayType)?.let { ArEditScreenActivity.currentEditType = it }
                AppHelper.openArEditScreen(this, path, null, false)
            }
            PrintMode.AR_SCAN -> {
                val intent = Intent(this, ArScannerDataSetUpActivity::class.java)
                intent.putExtra("imageUri", path)
                intent.putExtra("displayType", displayType)
                intent.putExtra("threeDimenModelSelected", threeDimenModelSelected)
                startActivity(intent)
            }
            PrintMode.TEMPLATE, PrintMode.COLLAGE -> {
                val intent = Intent(this, ImageEditorActivity::class.java)
                // TEMPLATE is passed as 4 and COLLAGE as 0.
                intent.putExtra("printType", if (printTypeInfo?.printMode == PrintMode.TEMPLATE) 4 else 0)
                intent.putExtra("filePath", path)
                intent.putExtra("templateIndex", printTypeInfo?.templateIndex ?: 0)
                intent.putExtra("isExtractedFromVideo", false)
                startActivity(intent)
            }
            else -> ImageEditorNavigator.openImageEditorFromPath(this, path, false, false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled album pick or frame capture leaves the picker open with nothing changed.
        if (resultCode != RESULT_OK || data == null) return
        when (requestCode) {
            // An album name that is unknown or missing makes showAlbum show all media.
            REQUEST_ALBUM -> showAlbum(data.getStringExtra("albumName"))
            REQUEST_VIDEO_FRAME -> {
                val frameUri = data.getStringExtra("data_extracted_image_uri")
                // VideoPreviewActivity reports a failed capture as the text "null".
                if (frameUri != null && frameUri != "null") returnImage(frameUri, true)
            }
        }
    }

    companion object {
        /**
         * These codes let onActivityResult tell album results from video-frame results.
         */
        const val REQUEST_ALBUM = 1
        const val REQUEST_VIDEO_FRAME = 2

        /** Read by callers to make sure the class is loaded before they start it. */
        @JvmField
        val clinitTrigger = 0

        /**
         * Delegates to CameraImageHelper, so callers can build a picker configuration through this
         * class.
         */
        @JvmStatic
        fun createPrintConfig(context: Context, title: String?, networkPrintPickerType: Int): ImagePickerConfiguration =
            CameraImageHelper.createPrintConfig(context, title, networkPrintPickerType)

        @JvmStatic
        fun startImageSelectionForResult(fragment: Fragment, configuration: ImagePickerConfiguration?) {
            CameraImageHelper.startImageSelectionForResult(fragment, configuration)
        }
    }
}
