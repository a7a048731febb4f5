/*
 * Lets the user pick a region of a still image, edit it as a stamp and draw that stamp onto a
 * captured bitmap. onCreate loads the image named by the imageUri extra, rotates it by its EXIF
 * orientation, caps its long side at 2000 pixels and shows it under a crop view.
 * captureBtnClicked, or a bitmap arriving while mode is 1, crops the selected region and binds a
 * new StampEditor to the stamp edit view. A bitmap arriving while mode is 2 gets the stamp drawn
 * on it and the activity finishes. Editor changes come back through onStampChanged, which keeps
 * the bottom navigation and the undo, redo and revert buttons in step.
 */
package jp.co.elsadex.fontgenic.still

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.c_2
import com.google.android.material.bottomnavigation.BottomNavigationView

import base.HostActivity

import java.util.HashMap

import jp.co.elsadex.fontgenic.R
import jp.co.elsadex.fontgenic.fragments.CameraPreviewFragment
import jp.co.elsadex.fontgenic.still.views.StillImageView
import jp.co.elsadex.fontgenic.views.CropView
import jp.co.elsadex.fontgenic.views.StampEditView

import org.opencv.android.OpenCVLoader
import org.opencv.core.Mat

import app.camera.CameraCompatHolder

import app.tools.ImageCallback
import app.tools.PurchaseCallback
import app.tools.ColorFragment
import app.tools.SeekBarFragment
import app.tools.EraserListFragment

import app.ar.tools.StateMapper

import app.crop2.CropListener

import app.core.DispatchRunnable
import app.editor2.StampEditListener
import app.editor2.StampEditor
import tasks.ColorResultRunnable
import com.google.android.gms.internal.mlkit_vision_text_common.a_2
import exif.ExifInputStreamReader
import ui.still.StillActionListener
import actions.StillUiRunnable

class FontgenicStillActivity : HostActivity(), ImageCallback, StampEditListener, CropListener,
    PurchaseCallback {

    private lateinit var viewFrame: ConstraintLayout
    lateinit var cameraPreviewFragment: CameraPreviewFragment
    lateinit var stillImageView: StillImageView
    lateinit var cropView: CropView
    lateinit var headerCtl: ConstraintLayout
    lateinit var stampEditView: StampEditView
    lateinit var takeStampCtl: ConstraintLayout
    lateinit var stampEditCtl: ConstraintLayout
    lateinit var editCaptureCtl: ConstraintLayout
    lateinit var bottomNavigationView: BottomNavigationView

    private lateinit var sideFragment: SeekBarFragment
    private lateinit var overlayFragment: EraserListFragment
    private lateinit var purchaseFragment: ColorFragment

    // The edit panels under the names the tab listener uses; initFragments sets them.
    val denoiseFragment: SeekBarFragment get() = sideFragment
    val eraserFragment: EraserListFragment get() = overlayFragment
    val colorFragment: ColorFragment get() = purchaseFragment

    fun requireStampEditView(): StampEditView = stampEditView

    /**
     * Stays null until the first crop builds an editor; drawing in mode 2 and
     * updateUndoRedoButtons dereference it with !!, so both need a crop to have happened first.
     */
    var editState: StampEditor? = null
    /**
     * Assigned only in onCreate after a successful load; captureBtnClicked and onCropChanged read
     * it, so they must not run if onCreate returned early.
     */
    private lateinit var stillImage: Bitmap
    /**
     * Zero here means no stamp mode has been seen yet, and onStampChanged then leaves the tabs
     * alone.
     */
    var previousStampMode: Int = 0

    private var frontCamera = false
    /**
     * Read from the fontgenicMorphology extra, default true, and handed to every StampEditor this
     * activity builds.
     */
    var morphologyEnabled = true

    // 1: crop the received image and start editing, 2: draw the stamp and finish
    private var mode: Int = 1

    /**
     * Serves as the bottom navigation's item-selected listener once onCreate wires it.
     */
    private val navigationListener = CameraCompatHolder(this, 4)
    /**
     * Created on first lookup, so each id goes through findViewById at most once per activity.
     */
    private var viewCache: HashMap<Int, View>? = null

    fun findViewByIdCached(viewId: Int): View {
        var cache = viewCache
        if (cache == null) {
            cache = HashMap()
            viewCache = cache
        }
        return cache.getOrPut(viewId) { findViewById(viewId) }
    }

    /**
     * The camera is closed before it is reopened, so the new useFrontCamera value applies on the
     * next open.
     */
    fun cameraRotateClicked(view: View) {
        frontCamera = !frontCamera
        val cameraFragment = cameraPreviewFragment
        cameraFragment.useFrontCamera = frontCamera
        cameraFragment.closeCamera()
        cameraFragment.openCamera()
    }

    fun captureBtnClicked(view: View) {
        val vrect = Rect(cropView.left, cropView.top, cropView.right, cropView.bottom)
        // One factor, from the height ratio, scales both axes: a 2000-pixel-high image in a
        // 1000-pixel-high crop view gives 2.0, so a crop rect at left 100 and 600 wide maps to
        // left 200 and 1200 wide.
        val xScale = stillImage.height.toFloat() / vrect.height().toFloat()
        val cropRect = cropView.getCropRect()

        val fLeft = cropRect.left * xScale
        val fTop = cropRect.top * xScale
        val fWidth = cropRect.width() * xScale
        val fHeight = cropRect.height() * xScale

        val left: Int = fLeft.toInt()
        val top: Int = fTop.toInt()
        val rightEdge: Float = fLeft + fWidth
        // Trims the width so the region ends at the image's right edge: with fLeft 200, fWidth
        // 1200 and an image 1300 wide, rightEdge is 1400 and width becomes 1100.
        val width: Int = if (rightEdge > stillImage.width) {
            (fWidth - (rightEdge - stillImage.width)).toInt()
        } else {
            fWidth.toInt()
        }
        val height: Int = fHeight.toInt()
        val stillImageCroppedAtCrop = Bitmap.createBitmap(stillImage, left, top, width, height)

        val cropRectRaw = cropView.getCropRect()
        // getY is the view's position in its parent, so this moves the crop rect from crop-view
        // coordinates into the frame's coordinates.
        cropRectRaw.offset(0, cropView.getY().toInt())
        val frameRect = Rect(viewFrame.left, viewFrame.top, viewFrame.right, viewFrame.bottom)
        val newState = StampEditor(stillImage, frameRect, cropRectRaw, stillImageCroppedAtCrop, morphologyEnabled)
        newState.changeListener = this
        editState = newState
        StampEditView.bindEditor(stampEditView, newState)

        // The runnable gets 0 here and 1 from onBitmap, so the UI update after a manual capture is
        // told apart from the one after a delivered bitmap.
        runOnUiThread(StillUiRunnable(this, 0))
    }

    /**
     * The camera fragment's callback is this activity, so a delivered picture comes to onBitmap,
     * which with mode 2 draws the stamp and finishes.
     */
    fun editFinishClicked(view: View) {
        cameraPreviewFragment.takePicture()
    }

    override fun onStampChanged() {
        // Elvis binds tighter than !=, so a null editor counts as mode 0; with previous 2 and
        // editor mode 3, previous becomes 3 and tab ordinal 3 is selected.
        if (previousStampMode != 0 && previousStampMode != editState?.mode ?: 0) {
            previousStampMode = (editState?.mode ?: 0)
            a_2.m(editState?.mode ?: 0)
            selectBottomNavItem(editState?.mode ?: 0)
        }
        // Runs on every change, even when the mode is unchanged.
        updateUndoRedoButtons()
    }

    /**
     * Branches on the mode last stored by setMode; any other value is ignored.
     */
    override fun onBitmap(bitmap: Bitmap) {
        when (mode) {
            1 -> {
                // CROP mode: receive still, enter edit mode
                val vrect = Rect(cropView.left, cropView.top, cropView.right, cropView.bottom)
                // Same crop arithmetic as captureBtnClicked, but sized against the delivered
                // bitmap rather than stillImage.
                val xScale = bitmap.height.toFloat() / vrect.height().toFloat()
                val cropRect = cropView.getCropRect()

                val fLeft = cropRect.left * xScale
                val fTop = cropRect.top * xScale
                val fWidth = cropRect.width() * xScale
                val fHeight = cropRect.height() * xScale

                val left: Int = fLeft.toInt()
                val top: Int = fTop.toInt()
                val rightEdge: Float = fLeft + fWidth
                val width: Int = if (rightEdge > bitmap.width) {
                    (fWidth - (rightEdge - bitmap.width)).toInt()
                } else {
                    fWidth.toInt()
                }
                val height: Int = fHeight.toInt()
                val stillImageCroppedAtCrop = Bitmap.createBitmap(bitmap, left, top, width, height)

                val editCropRect = cropView.getCropRect()
                // Unlike captureBtnClicked, the editor gets the crop view's own bounds and the
                // crop rect without the Y shift.
                val viewFrame = Rect(cropView.left, cropView.top, cropView.right, cropView.bottom)
                val newState = StampEditor(bitmap, viewFrame, editCropRect, stillImageCroppedAtCrop, morphologyEnabled)
                newState.changeListener = this
                editState = newState
                StampEditView.bindEditor(stampEditView, newState)

                runOnUiThread(StillUiRunnable(this, 1))
            }
            2 -> {
                // DRAW mode: draw selected stamp, finish
                val s = editState!!
                s.drawStamp(bitmap)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fontgenic_still)

        // Stops the screen dimming while the camera and editor are in use.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        intent.getSerializableExtra("fontgenicStillCallback")
        morphologyEnabled = intent.getBooleanExtra("fontgenicMorphology", true)
        cameraPreviewFragment = supportFragmentManager.findFragmentById(R.id.camera_preview_fragment) as CameraPreviewFragment
        cameraPreviewFragment.callback = this
        // Without this extra the activity finishes before any view is looked up.
        val uri = intent.getStringExtra("imageUri")

        if (uri != null) {
            val contentUri = Uri.parse(uri)
            // The URI is opened twice because reading the EXIF header and decoding the pixels each
            // use up a stream.
            val reader = contentResolver.openInputStream(contentUri)!!.use { ExifInputStreamReader(it) }
            val imageBitmap = contentResolver.openInputStream(contentUri).use { BitmapFactory.decodeStream(it) }
            // Holds the EXIF Orientation tag; only values 3, 6 and 8 cause a rotation.
            val orientation = reader.getIntAttribute(1, "Orientation")
            // フォントジェニックの画像の長辺のMax値
            val maxWidth = 2000
            // Rotates the pixels by 180, 90 or 270 degrees so the image appears upright; other
            // values keep the decoded bitmap as it is.
            val bitmap: Bitmap? = when (orientation) {
                3 -> {
                    val matrix = Matrix()
                    matrix.postRotate(180f)
                    Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.width, imageBitmap.height, matrix, true)
                }
                6 -> {
                    val matrix = Matrix()
                    matrix.postRotate(90f)
                    Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.width, imageBitmap.height, matrix, true)
                }
                8 -> {
                    val matrix = Matrix()
                    matrix.postRotate(270f)
                    Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.width, imageBitmap.height, matrix, true)
                }
                else -> {
                    imageBitmap
                }
            }
            if (bitmap != null) {
                // Downscales by the long side: a 4000 by 3000 image gives ratio 0.5 and becomes
                // 2000 by 1500, while images within 2000 pass through as they are.
                stillImage = if (Math.max(bitmap.height, bitmap.width) > maxWidth) {
                    val ratio: Float = maxWidth.toFloat() / Math.max(bitmap.height, bitmap.width)
                    Bitmap.createScaledBitmap(bitmap, (bitmap.width * ratio).toInt(), (bitmap.height * ratio).toInt(), true)
                } else {
                    bitmap
                }
            } else {
                // A decode that yields null with no rotation reaches here, and the activity ends.
                finish()
                return
            }
        } else {
            // Returning before the view lookups leaves every lateinit view unset, so nothing below
            // may run in this case.
            finish()
            return
        }

        viewFrame = findViewById(R.id.viewFrame)

        stillImageView = viewFrame.findViewById(R.id.stillImageView)
        stillImageView.setImageBitmap(stillImage)

        cropView = viewFrame.findViewById(R.id.cropView)

        stampEditView = viewFrame.findViewById(R.id.stampEditview)

        takeStampCtl = findViewById(R.id.takeStampCtl)
        stampEditCtl = findViewById(R.id.stampEditCtl)
        editCaptureCtl = findViewById(R.id.editCaptureCtl)

        bottomNavigationView = stampEditCtl.findViewById(R.id.bottomNavigation)
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationListener)

        // Must come before anything reads denoiseFragment, eraserFragment or colorFragment, since
        // their backing lateinit fields are set only here.
        initFragments()

        headerCtl = findViewById(R.id.header_ctl)

        cropView.cropViewCallback = this

        // Starts in crop mode, so the first delivered bitmap is cropped rather than drawn on.
        setMode(1)

        // Each header button gets the same listener class, told apart by an index from 0 to 4.
        findViewByIdCached(R.id.still_action_back).setOnClickListener(StillActionListener(this, 0))
        findViewByIdCached(R.id.still_action_none_are_stamp).setOnClickListener(StillActionListener(this, 1))
        findViewByIdCached(R.id.undoBtn).setOnClickListener(StillActionListener(this, 2))
        findViewByIdCached(R.id.redoBtn).setOnClickListener(StillActionListener(this, 3))
        findViewByIdCached(R.id.revertBtn).setOnClickListener(StillActionListener(this, 4))

        // OpenCVLoader.initDebug loads the OpenCV native libraries and returns false on failure;
        // the activity then finishes, though the listeners above are already set.
        if (!OpenCVLoader.initDebug()) {
            finish()
        }
    }

    /**
     * Reapplies fullscreen, hidden navigation and sticky immersive mode each time the window
     * regains focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            val decorView = window.decorView
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }

    /**
     * Mode is stored at once, and the matching UI change is posted to the UI thread.
     */
    fun setMode(newMode: Int) {
        mode = newMode
        runOnUiThread(DispatchRunnable(newMode, 5, this))
    }

    /**
     * Each call makes fresh panel instances; the colour panel is created with isPurchased set to
     * true.
     */
    fun initFragments() {
        sideFragment = SeekBarFragment()
        overlayFragment = EraserListFragment()
        purchaseFragment = ColorFragment().apply {
            arguments = Bundle().apply { putBoolean("isPurchased", true) }
        }
    }

    /**
     * Maps the editor's stamp mode through StateMapper to one of four tabs and clicks it so the
     * navigation listener reacts as if the user tapped it.
     */
    fun selectBottomNavItem(stampMode: Int) {
        val itemId: Int? = when (StateMapper.ordinalOf(stampMode)) {
            0 -> R.id.nbg_edit_tab
            1 -> R.id.nbg_overlay_tab
            2 -> R.id.nbg_text_tab
            3 -> R.id.nbg_draw_tab
            else -> null
        }
        // Only ordinals 0 to 3 map to a tab; the !! requires one of them.
        val itemView = bottomNavigationView.findViewById<View>(itemId!!)
        val item = bottomNavigationView.menu.findItem(itemId)
        if (item != null) {
            item.setCheckable(true)
        }
        itemView.performClick()
    }

    /**
     * Scales the centre of the crop rect into image pixels with the same height-based factor used
     * for cropping; a centre of (300, 250) at factor 2.0 becomes the point (600, 500).
     */
    override fun onCropChanged() {
        val vrect = Rect(cropView.left, cropView.top, cropView.right, cropView.bottom)
        val xScale = stillImage.height.toFloat() / vrect.height().toFloat()
        val cropRect = cropView.getCropRect()
        val fLeft = cropRect.centerX() * xScale
        val fTop = cropRect.centerY() * xScale
        val left: Int = fLeft.toInt()
        val top: Int = fTop.toInt()
        val pt = Point(left, top)
        // When c_2.p returns a non-null value for the image and point, it is passed to the UI
        // thread through ColorResultRunnable.
        c_2.p(stillImage, pt)?.let { color ->
            runOnUiThread(ColorResultRunnable(this, color, 7))
        }
    }

    /**
     * Each button is enabled from editor state and then given the enabled or disabled icon to
     * match.
     */
    fun updateUndoRedoButtons() {
        findViewByIdCached(R.id.undoBtn).run {
            // Undo is available only while the editor's undo history holds at least one entry.
            this.isEnabled = editState!!.undoHistory.size > 0
            findViewByIdCached(R.id.undoBtn).run {
                val enabled = this.isEnabled
                (findViewByIdCached(R.id.undoBtn) as ImageButton).setImageDrawable(getDrawable(if (enabled) R.drawable.ic_undo_enable else R.drawable.ic_undo_disable))
            }
        }
        findViewByIdCached(R.id.redoBtn).run {
            this.isEnabled = editState!!.canRedo()
            findViewByIdCached(R.id.redoBtn).run {
                val enabled = this.isEnabled
                (findViewByIdCached(R.id.redoBtn) as ImageButton).setImageDrawable(getDrawable(if (enabled) R.drawable.ic_redo_enable else R.drawable.ic_redo_disable))
            }
        }
        findViewByIdCached(R.id.revertBtn).run {
            this.isEnabled = editState!!.hasChanges()
            findViewByIdCached(R.id.revertBtn).run {
                val enabled = this.isEnabled
                (findViewByIdCached(R.id.revertBtn) as ImageButton).setImageDrawable(getDrawable(if (enabled) R.drawable.ic_reset_enable else R.drawable.ic_reset_disable))
            }
        }
    }

    /**
     * OpenCV Mat data lives in native memory, so it is released here rather than left for garbage
     * collection.
     */
    override fun onMat(mat: Mat) { mat.release() }
    /**
     * Text, completion and error callbacks are accepted and ignored.
     */
    override fun onText(data: String) = Unit
    override fun onComplete() = Unit
    override fun onException(error: Exception) = Unit

    companion object {
        const val defaultIndex = 0

        @JvmStatic
        fun requireStampEditView(activity: FontgenicStillActivity): StampEditView = activity.stampEditView
    }
}
