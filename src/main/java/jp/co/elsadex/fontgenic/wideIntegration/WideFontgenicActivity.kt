/*
 * Turns a framed region of a live camera frame, a still image or a picked file into an editable
 * stamp, then saves trimmed stamps as PNG icons or hands a wide crop of a frame to a host
 * callback. Capture mode 1 is camera capture and mode 2 is stamp editing, and the edit step stays
 * 1 until an edited image arrives; setCaptureMode, setEditStep and the update methods keep views
 * and buttons in line with both values. Camera output arrives in onBitmap and onMat, and still
 * crops go through cropStillImage; each path builds a StampEditor that is bound to the stamp view
 * and reports back through onStampChanged. Picker, editor and collection activities return through
 * onActivityResult with request codes 1, 2 and 3. onCreate must run first, since it wires the
 * clicks and sets the lateinit configuration, camera fragment and flow model.
 */
package jp.co.elsadex.fontgenic.wideIntegration

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.exifinterface.media.ExifInterface

import com.google.android.material.bottomnavigation.BottomNavigationView

import app.tools.ColorFragment
import app.tools.EraserListFragment
import app.tools.ImageCallback
import app.tools.PurchaseCallback
import app.tools.SeekBarFragment

import app.editor2.StampEditListener
import app.editor2.StampEditor

import app.crop2.CropListener

import imagepicker.ui.DialogStyle
import imagepicker.ui.ImagePickerConfiguration

import app.device.connection.CallbackHolder

import app.dispatch.ActionDispatcher

import app.ar.config.WeldevikRepository

import app.db.entity.FgIconEntity

import app.pelsarex.CropModeRunnable as ActivityIntRunnable
import app.pelsarex.BottomNavListener
import app.pelsarex.ScreenActionRunnable

import callback.FontgenicCallback

import files.BitmapFileUtils

import analytics.AnalyticsEvent
import analytics.WeldevikAnalytics

import app.camera.CameraCallbackHolder

import app.swipe.SwipeDismissTouchListener

import app.dialog2.DialogDismissListener
import app.dialog2.IntPair
import app.dialog2.ImageUtils.createConfirmDialog

import navigation.DeleteNavigation

import tasks.ActivityValueRunnable

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.co.elsadex.fontgenic.R
import jp.co.elsadex.fontgenic.fragments.CameraPreviewFragment
import jp.co.elsadex.fontgenic.views.CropView
import jp.co.elsadex.fontgenic.views.StampEditView
import jp.co.elsadex.fontgenic.wideIntegration.configuration.FontgenicConfiguration
import navigation.NavigationConfiguration as IconNavigationConfiguration
import jp.co.elsadex.fontgenic.wideIntegration.imagepicker.EditImageActivityFontgenic
import jp.co.elsadex.fontgenic.wideIntegration.imagepicker.ImageSelectActivity

import kotlin.jvm.internal.Ref

import org.opencv.android.OpenCVLoader
import org.opencv.core.Mat

/**
 * Implements the image, stamp-edit, purchase, click and crop callbacks itself, so one instance
 * receives the camera fragment's results, the editor's change notices and every button click.
 */
class WideFontgenicActivity : AppCompatActivity(), ImageCallback, StampEditListener, PurchaseCallback, android.view.View.OnClickListener, CropListener {

    companion object {
        /**
         * Shared starting value for capture mode (camera), edit step (no edited image yet) and the
         * edit mode that setCaptureMode restores.
         */
        private const val defaultFlag = 1
        fun createStampFromPath(mainActivity: WideFontgenicActivity, imagePath: String) {
            val imageUri = if (!imagePath.startsWith("file://")) {
                Uri.parse("file://$imagePath")
            } else {
                Uri.parse(imagePath)
            }
            @Suppress("DEPRECATION")
            val bm = mainActivity.loadOrientedBitmap(imageUri)

            val cropView = mainActivity.findViewById<CropView>(R.id.cropView)
            val left = cropView.left
            val top = mainActivity.findViewById<CropView>(R.id.cropView).top
            val right = mainActivity.findViewById<CropView>(R.id.cropView).right
            val bottom = mainActivity.findViewById<CropView>(R.id.cropView).bottom
            val cropAreaRect = Rect(left, top, right, bottom)

            // Scaled without filtering to a fixed 1080 by 1920 whatever the source shape, so a
            // 3000 by 4000 photo is squeezed to that size.
            val sourceBitmap = Bitmap.createScaledBitmap(bm, 1080, 1920, false)
            val cropRect = mainActivity.findViewById<CropView>(R.id.cropView).getCropRect()

            // Unlike the camera and still-image paths, this constructor call passes two extra true
            // flags.
            mainActivity.stampEditModel =
                StampEditor(sourceBitmap, cropAreaRect, cropRect, bm, true, true)
            mainActivity.stampEditModel?.changeListener = mainActivity

            StampEditView.bindEditor(
                mainActivity.findViewById(R.id.stampEditview),
                mainActivity.stampEditModel!!
            )

            // runOnUiThread runs screen action 4 at once on the UI thread and posts it from any
            // other thread.
            mainActivity.runOnUiThread(ScreenActionRunnable(mainActivity, 4))

            // Width 1 marks the file path; the camera and still-image buttons record 2 and 3 in
            // the same field.
            mainActivity.fontCreationUserFlowModel.width = 1
            com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("FONTGENIC")
                .setAction("user_behavior")
                .setLabel("font_make_complete")
                .build()
        }
    }
    /**
     * Elapsed-realtime stamp of the last accepted click, which onClick uses to drop clicks within
     * one second.
     */
    private var lastClickTime: Long = 0
    lateinit var cameraPreviewFragment: CameraPreviewFragment
    /**
     * Null until a capture or crop builds an editor, and null again after exitEditMode; several
     * callers use !! on it, so those paths need a stamp to exist.
     */
    var stampEditModel: StampEditor? = null
    /**
     * Editor mode mirrored into the bottom navigation; 0 makes onStampChanged skip that sync.
     */
    var currentEditMode: Int = 0
    /**
     * Toggled by capture_mode_toggle and given to the camera fragment as useFrontCamera;
     * exitEditMode sets it back to false.
     */
    private var isEditFlashOn = false

    /**
     * Backing fields for the panel getters below; each getter throws through !! if it is read
     * before initFragments has run.
     */
    private var firstFragment: SeekBarFragment? = null
    private var secondFragment: EraserListFragment? = null
    private var purchaseFragment: ColorFragment? = null

    // The edit panels under the names the tab listener uses; initFragments sets them.
    val denoiseFragment: SeekBarFragment get() = firstFragment!!
    val eraserFragment: EraserListFragment get() = secondFragment!!
    val colorFragment: ColorFragment get() = purchaseFragment!!

    /**
     * Id-to-view map for findCachedViewById, created on first use.
     */
    private var viewCache: HashMap<Int, View>? = null

    /** A view of the screen, looked up once. */
    fun findCachedViewById(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        // A hit returns the stored view. A miss falls back to findViewById and stores only
        // non-null results, so an id absent from the layout is looked up again on every call.
        return cache[id] ?: findViewById<View>(id)?.also { cache[id] = it }
    }

    /**
     * Holds the edited image as a file URI; because it is lateinit, reading it before
     * handleEditedImageResult has seen a path throws.
     */
    lateinit var editedCroppedImageUri: Uri
    /**
     * Image chosen in the picker; openImageEditor does nothing while it is null.
     */
    var selectedImageUri: Uri? = null
    /**
     * Read by onCropChanged and cropStillImage; as a lateinit property it must be set before
     * either runs.
     */
    lateinit var stillImageBitmap: Bitmap
    /**
     * Seeded from the configuration, replaced by the collection's count and raised after each
     * save; the save button stops saving once it reaches 30.
     */
    var iconSaveCount = 0

    lateinit var appConfig: FontgenicConfiguration
    /**
     * Host callback from the launching intent; the PNG write and the wide-area hand-off run only
     * when it is set.
     */
    var resultCallback: FontgenicCallback? = null
    /**
     * Records which path produced the stamp. Width holds 1 for a file, 2 for a camera shot and 3
     * for a still crop via capture_select_image; height holds 2 or 3 via the long capture button.
     * onCreate starts both fields at 2.
     */
    lateinit var fontCreationUserFlowModel: IntPair

    /**
     * Creates fresh panel instances on every call, replacing earlier ones; the colour panel's
     * isPurchased argument is fixed to true.
     */
    fun initFragments() {
        purchaseFragment = ColorFragment()
        // Pass purchase status to purchase fragment
        val purchaseArgs = Bundle().apply {
            putBoolean("isPurchased", true)
        }
        purchaseFragment?.arguments = purchaseArgs

        firstFragment = SeekBarFragment()
        secondFragment = EraserListFragment()

    }
    /**
     * The JvmName keeps the generated setter from clashing with the setCaptureMode function, which
     * has the same JVM signature; assigning the property directly skips the view updates that
     * function makes.
     */
    @set:JvmName("assignCaptureMode")
    var captureMode: Int = 1
    /**
     * Renamed for the same reason as captureMode; writing the property directly skips the runnable
     * that setEditStep runs.
     */
    @set:JvmName("assignEditStep")
    var editStep: Int = defaultFlag

    /**
     * Receives bottom-navigation selections, including those that selectIconEditButton triggers by
     * clicking.
     */
    private val navigationListener = BottomNavListener(this)

    /**
     * Opens the collection by intent action, with a category from the configuration and the
     * navigation target as an extra; the result returns as request code 3. If either configured
     * value is null, it only logs an error.
     */
    fun loadCollectionScreen(navigation: DeleteNavigation) {
        // Check if both package and action are provided
        if (appConfig.savedIconsActivityPackage != null && appConfig.myCollectionIntentAction != null) {
            val intent = Intent(appConfig.myCollectionIntentAction)
                .apply { addCategory(appConfig.savedIconsActivityPackage) }
                .apply { putExtra("deleteNavigation", navigation) }
            startActivityForResult(intent, 3)
        } else {
            Log.e(
                "WideFontgenicActivity",
                "loadCollectionScreen: Either savedIconsActivityPackage or myCollectionIntentAction is null. Check FontgenicConfiguration passed"
            )
        }
    }
    /**
     * Handles picker and editor results. An edited_image_path extra moves the edit step to 2, and
     * without one the step returns to 1.
     */
    private fun handleEditedImageResult(data: Intent?) {
        val editedImagePath = data?.getStringExtra("edited_image_path")
        if (editedImagePath != null) {
            editedCroppedImageUri = Uri.parse(editedImagePath)
            if (!editedCroppedImageUri.path!!.startsWith("file://")) {
                editedCroppedImageUri = Uri.parse("file://${editedCroppedImageUri.path}")
            }
            setEditStep(2)
        } else {
            setEditStep(defaultFlag)
        }

    }
    /**
     * Sets each history button's state and icon from the editor: undo when the history is
     * non-empty, redo when canRedo allows, and revert when there are changes. With no editor
     * nothing changes, so the buttons keep their last state. onClick reads revert's state to
     * decide whether to ask before leaving.
     */
    fun updateUndoRedoButtons() {
        if (stampEditModel != null) {
            findViewById<ImageButton>(R.id.btnUndo).apply {
                isEnabled = (stampEditModel?.undoHistory?.size ?: 0) > 0
                setImageDrawable(
                    getDrawable(
                        if (isEnabled) R.drawable.ic_undo else R.drawable.ic_undo_disabled
                    )
                )
            }

            findViewById<ImageButton>(R.id.btnRedo).apply {
                isEnabled = (stampEditModel?.canRedo() ?: false)
                setImageDrawable(
                    getDrawable(
                        if (isEnabled) R.drawable.ic_redo else R.drawable.ic_redo_disabled
                    )
                )
            }

            findViewById<ImageButton>(R.id.btnRevert).apply {
                isEnabled =
                    (stampEditModel?.hasChanges() ?: false)
                setImageDrawable(
                    getDrawable(
                        if (isEnabled) R.drawable.ic_revert else R.drawable.ic_revert_disabled
                    )
                )
            }
        }
    }

    /**
     * Selects the navigation item for an editor mode: 1 is sketch, 2 is eraser, and 3 and 4 are
     * the two delete items. It marks that item checkable and clicks its view, so the selection
     * goes through navigationListener. Any other mode gives a null id, which the !! turns into an
     * exception.
     */
    fun selectIconEditButton(mode: Int) {
        val id = when (mode) {
            1 -> R.id.menuSketch
            2 -> R.id.menuEraser
            3 -> R.id.menuDelete
            4 -> R.id.menuDelete1
            else -> null
        }
        val icon_edit_button = findViewById<BottomNavigationView>(R.id.iconEditButtons)
            .findViewById<View>(id!!)
        val icon_edit_button1 =
            findViewById<BottomNavigationView>(R.id.iconEditButtons)
        val menuItem = icon_edit_button1.menu.findItem(id)
        menuItem?.isCheckable = true
        icon_edit_button.performClick()
    }

    /**
     * Updates only one zoom button: zoom in during mode 2, zoom out otherwise. At edit step 1 it
     * is dimmed to 30% and disabled; at any other step it is fully shown and enabled.
     */
    fun updateZoomButtons() {
        val buttonToUpdate: View = if (captureMode == 2) {
            findViewById<ImageButton>(R.id.zoom_in_button)
        } else {
            findViewById<ImageButton>(R.id.zoom_out_button)
        }
        if (editStep == defaultFlag) {
            buttonToUpdate.alpha = 0.3f
            buttonToUpdate.isEnabled = false
        } else {
            buttonToUpdate.alpha = 1.0f
            buttonToUpdate.isEnabled = true
        }
    }
    /**
     * Switches between camera capture (1) and stamp editing (2) by setting view visibilities, then
     * refreshes the dependent buttons; any other value is only stored. The mode is stored first
     * because the update methods read captureMode. cameraPreviewFragment must already be set.
     */
    fun setCaptureMode(mode: Int) {
        this.captureMode = mode
        if (this.captureMode != 1) {
            if (this.captureMode == 2) {
                // Show stamp editing
                this.setEditStep(defaultFlag)
                findViewById<View>(R.id.cropView).visibility = View.GONE
                findViewById<View>(R.id.cropViewStill).visibility = View.GONE
                findViewById<View>(R.id.captureControlLayout).visibility = View.GONE
                findViewById<View>(R.id.captureTopControlsParent).visibility = View.GONE
                cameraPreviewFragment.flashSupported = false
                findViewById<View>(R.id.wideAreaTopMask)!!.visibility = View.VISIBLE
                findViewById<View>(R.id.wideAreaBottomMask)!!.visibility = View.VISIBLE
                findViewById<View>(R.id.stampEditview)!!.visibility = View.VISIBLE
                findViewById<View>(R.id.icon_edit_control)!!.visibility = View.VISIBLE
                findViewById<View>(R.id.stampEditCtl)!!.visibility = View.VISIBLE
                findViewById<View>(R.id.iconEditCaptureControl)!!.visibility = View.VISIBLE
                val menu = findViewById<BottomNavigationView>(R.id.iconEditButtons).menu
                // Clears checkability on every item, so no tool appears chosen until
                // selectIconEditButton marks one.
                for (i in 0..<menu.size()) {
                    val menuItem = menu.getItem(i)
                    menuItem.isCheckable = false
                }
                this.currentEditMode = defaultFlag
                this.updateUndoRedoButtons()
                this.updateZoomButtons()
                this.updateImageEditButton()
            }
        } else {
            // Show camera capture
            findViewById<View>(R.id.cameraPreviewContainer).visibility = View.VISIBLE
            findViewById<View>(R.id.cropView).visibility = View.VISIBLE
            findViewById<View>(R.id.captureControlLayout).visibility = View.VISIBLE
            findViewById<View>(R.id.captureTopControlsParent).visibility = View.VISIBLE
            findViewById<View>(R.id.captureTopControlsParent).requestLayout()
            cameraPreviewFragment.flashSupported = true
            findViewById<View>(R.id.wideAreaTopMask).visibility = View.INVISIBLE
            findViewById<View>(R.id.wideAreaBottomMask).visibility = View.INVISIBLE
            findViewById<View>(R.id.stillImagePreviewContainer).visibility = View.GONE
            findViewById<View>(R.id.cropViewStill).visibility = View.GONE
            findViewById<View>(R.id.stampEditview).visibility = View.GONE
            findViewById<View>(R.id.icon_edit_control).visibility = View.GONE
            findViewById<View>(R.id.stampEditCtl).visibility = View.GONE
            findViewById<View>(R.id.iconEditCaptureControl).visibility = View.GONE
            // An existing editor is put into mode 4 when the screen returns to capture.
            this.stampEditModel?.setMode(4)
            this.currentEditMode = defaultFlag
            this.updateZoomButtons()
            this.updateImageEditButton()
        }
    }

    /**
     * Stores the step and hands it, with code 1, to the crop-mode runnable through runOnUiThread,
     * which runs it at once on the UI thread and posts it from any other thread.
     */
    private fun setEditStep(step: Int) {
        editStep = step
        runOnUiThread(ActivityIntRunnable(this, step, 1))
    }

    /**
     * In mode 2 the edit button is edit_select_image, and capture_mode_toggle takes its place at
     * step 1. In other modes capture_more_options is used and no toggle is touched. At step 1 the
     * edit button is hidden; at any later step it is shown.
     */
    fun updateImageEditButton() {
        val imageEditButton = if (captureMode == 2) {
            findViewById<ImageButton>(R.id.edit_select_image)
        } else {
            findViewById<ImageButton>(R.id.capture_more_options)
        }
        val captureSwitch = if (captureMode == 2) {
            findViewById<ImageButton>(R.id.capture_mode_toggle)
        } else null

        if (editStep == defaultFlag) {
            imageEditButton.visibility = View.GONE
            captureSwitch?.visibility = View.VISIBLE
        } else {
            imageEditButton.visibility = View.VISIBLE
            captureSwitch?.visibility = View.GONE
        }
    }

    /**
     * Sends the selected image to the editor activity with request code 2. Autoscale is off in
     * capture mode 1 and on in any other mode; crop-modify mode is requested in both branches.
     */
    private fun openImageEditor() {
        selectedImageUri?.let { selectedImageUri ->
            if (captureMode == 1) {
                val intent = Intent(this, EditImageActivityFontgenic::class.java).apply {
                    putExtra("image_uri", selectedImageUri.toString())
                    putExtra("image_autoscale_enabled", false)
                    putExtra("image_is_modify_crop_mode", true)
                }
                startActivityForResult(intent, 2) // Use request code 2
            } else {
                val intent = Intent(this, EditImageActivityFontgenic::class.java).apply {
                    putExtra("image_uri", selectedImageUri.toString())
                    putExtra("image_autoscale_enabled", true)
                    putExtra("image_is_modify_crop_mode", true)
                }
                startActivityForResult(intent, 2) // Use request code 2
            }
        }
    }

    /**
     * Launches the picker with request code 1 and a serialized three-column configuration. The
     * autoscale flag travels as an intent extra and, when true, also sets a temporary edit file
     * name in the configuration.
     */
    private fun openImagePicker(autoScaleEnabled: Boolean) {
        val imagePickerConfig:ImagePickerConfiguration
        imagePickerConfig = ImagePickerConfiguration()
        imagePickerConfig.columnCount = 3
        imagePickerConfig.theme = DialogStyle.BASIC2
        imagePickerConfig.flagEnabled = false
        val intent = Intent(this, ImageSelectActivity::class.java)
        intent.putExtra("intent_extra_autoscale_enabled", autoScaleEnabled)
        if (autoScaleEnabled) imagePickerConfig.editImageFileName = "fg_temp.jpg"
        val baseBundle = Bundle()
        baseBundle.putSerializable("configuration", imagePickerConfig)
        intent.putExtras(baseBundle)
        startActivityForResult(intent,1)
    }

    /**
     * Asks before discarding edits. CallbackHolder keeps whether this is a revert (true) or an
     * exit (false), and continue and cancel reach it as 0 and 1 through DialogDismissListener.
     * Outside taps and back are ignored, so one of the two buttons must close the dialog.
     */
    private fun showDiscardDialog(isRevert: Boolean) {
        window.setFlags(16, 16)

        val callbackHolder = CallbackHolder(this,isRevert)
        val dialog = AlertDialog.Builder(this)
            .apply {
                setTitle(getString(R.string.title_discard_iconns))
                setMessage(getString(R.string.msg_discard_iconns))
                setPositiveButton(
                    getString(R.string.button_continue),
                    DialogDismissListener(callbackHolder, 0)
                )
                setNegativeButton(
                    getString(R.string.button_cancel),
                    DialogDismissListener(callbackHolder, 1)
                )
            }
            .create()
            .apply {
                setCanceledOnTouchOutside(false)
                setCancelable(false)
                window?.setFlags(
                    8,
                    8
                )
            }

        dialog.show()
    }

    override fun onText(text: String) {
    }

    /**
     * Called by the editor after changes. When syncing is on (currentEditMode is not 0) and the
     * editor's mode has moved, the matching tab is selected. The history buttons are refreshed in
     * every case.
     */
    override fun onStampChanged() {
        if (currentEditMode != 0) {
            val newMode = stampEditModel?.mode
            if (newMode != null && currentEditMode != newMode) {
                currentEditMode = newMode
                selectIconEditButton(currentEditMode)
            }
        }

        updateUndoRedoButtons()
    }

    /**
     * In capture mode 1 it samples the frame colour under the crop centre; in other modes it only
     * releases the frame. The centre is scaled by frame rows over view height: 1920 rows over a
     * 960-pixel view give 2.0, so a centre at (300, 400) reads pixel (600, 800).
     */
    override fun onMat(mat: Mat) {
        if (captureMode != 1) {
            mat.release()
            return
        }

        val scale = mat.rows().toFloat() / findViewById<CropView>(R.id.cropView).getHeight()
        val cropRect = findViewById<CropView>(R.id.cropView).getCropRect()
        val center = Point((cropRect.centerX() * scale).toInt(), (cropRect.centerY() * scale).toInt())

        val pixel = mat[center.y, center.x]
        // Channels 0 to 2 become red, green and blue and channel 3 becomes alpha, so the frame
        // needs four channels in that order.
        val color = Color.argb(pixel[3].toInt(), pixel[0].toInt(), pixel[1].toInt(), pixel[2].toInt())
        runOnUiThread(ActivityIntRunnable(this, color, 0))
        // Both paths release the mat after use, so it must not be read afterwards.
        mat.release()
    }

    override fun onComplete() {
    }

    /**
     * Maps the still crop centre into bitmap pixels using the bitmap height over the crop view's
     * height. It passes that point and the bitmap to c_2.p and posts any non-null result to the UI
     * thread with code 9. It needs stillImageBitmap to be set.
     */
    override fun onCropChanged() {
        val cropRect = android.graphics.Rect(
            findViewById<CropView>(R.id.cropViewStill).left,
            findViewById<CropView>(R.id.cropViewStill).top,
            findViewById<CropView>(R.id.cropViewStill).right,
            findViewById<CropView>(R.id.cropViewStill).bottom
        )
        val scale = stillImageBitmap.height.toFloat() / cropRect.height()
        val cropCenter = findViewById<CropView>(R.id.cropViewStill).getCropRect()
        val scaledPoint = Point(
            (cropCenter.centerX() * scale).toInt(),
            (cropCenter.centerY() * scale).toInt()
        )

        val boolresult = com.bumptech.glide.c_2.p(stillImageBitmap, scaledPoint)
        boolresult?.let { colorVal ->
            runOnUiThread(ActivityValueRunnable(this, colorVal, 9))
        }
    }

    override fun onException(e: Exception) {
        Log.e("WideFontgenicActivity", "onException", e)
        if (resultCallback != null) {
            e.message
        }
    }

    /**
     * Routes results by the request codes used above: 1 for the picker, 2 for the editor and 3 for
     * the collection. Only result code -1 is acted on.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val imagepath: String?

        if (requestCode == 1) {
            if (resultCode == -1) {
                imagepath = data?.getStringExtra("imagepath")
                // Keeps the picked path for openImageEditor; the same intent's edited_image_path
                // then decides the edit step.
                selectedImageUri = Uri.parse(imagepath)
                handleEditedImageResult(data)
            }

        } else if (requestCode == 2) {
            if (resultCode == -1) {
                handleEditedImageResult(data)
            }

        } else if (requestCode == 3 && resultCode == -1) {
            // The collection's icon count replaces iconSaveCount, so a lower count there lets
            // saving resume under the 30-icon limit.
            val navigationConfig =
                (if (data != null) data.getSerializableExtra("navigationConfiguration") else null) as IconNavigationConfiguration
            iconSaveCount = navigationConfig.iconCount
            if (navigationConfig.navigationTarget != null) {
                val decorView = window.decorView
                // Posted to the decor view with code 10, so it runs after this callback returns.
                decorView.post(ActivityValueRunnable(this, navigationConfig, 10))
            }
        }
    }
    /**
     * In edit mode, back leaves editing instead of finishing directly; a screen opened from the
     * collection still closes through exitEditMode.
     */
    override fun onBackPressed() {
        if (captureMode == 2) {
            exitEditMode()
        } else {
            super.onBackPressed()
        }
    }

    @Suppress("DEPRECATION")
    override fun onClick(view: View?) {
        if (android.os.SystemClock.elapsedRealtime() - this.lastClickTime >= 1000L) {
            this.lastClickTime = android.os.SystemClock.elapsedRealtime()
            if (view === findViewById<View?>(R.id.exit_edit_mode_button)) {
                // An enabled revert button means the editor has changes, so the user is asked
                // first; otherwise edit mode is left at once.
                if (findViewById<ImageButton>(R.id.btnRevert).isEnabled()) {
                    this.showDiscardDialog(false)
                } else {
                    this.exitEditMode()
                }
            } else if (view === findViewById<View?>(R.id.capture_select_image)) {
                // At step 1 the live camera takes a shot, and the frame returns through onBitmap;
                // at later steps the still image is cropped instead.
                if (editStep == defaultFlag) {
                    fontCreationUserFlowModel.width = 2
                    cameraPreviewFragment?.takePicture()
                    com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("FONTGENIC")
                        .setAction("user_behavior")
                        .setLabel("font_make_complete")
                        .build()
                } else {
                    fontCreationUserFlowModel.width = 3
                    cropStillImage()
                }
            } else if (view === findViewById<View?>(R.id.btnRedo)) {
                stampEditModel?.redo()
                updateUndoRedoButtons()
            } else if (view === findViewById<View?>(R.id.btnRevert)) {
                showDiscardDialog(true)
            } else if (view === findViewById<View?>(R.id.btnUndo)) {
                stampEditModel?.undo()
                updateUndoRedoButtons()
            } else if (view === findViewById<View?>(R.id.capture_mode_toggle)) {
                // Flips the camera choice and restarts the preview so that the new choice takes
                // effect.
                isEditFlashOn = !isEditFlashOn
                cameraPreviewFragment?.useFrontCamera = isEditFlashOn
                cameraPreviewFragment?.closeCamera()
                cameraPreviewFragment?.openCamera()
            } else if (view === findViewById<View?>(R.id.capture_pick_camera)) {
                openImagePicker(true)
            } else if (view === findViewById<View?>(R.id.capture_pick_photo_library)) {
                openImagePicker(false)
            } else if (view === findViewById<View?>(R.id.edit_select_image)) {
                openImageEditor()
            } else if (view === findViewById<View?>(R.id.capture_more_options)) {
                openImageEditor()
            } else if (view === findViewById<View?>(R.id.capture_select_collection)) {
                loadCollectionScreen(DeleteNavigation.ICON_PICK)
            } else if (view === findViewById<View?>(R.id.capture_action_button)) {
                this.window.setFlags(16, 16)

                // Saves while fewer than 30 icons exist; at the limit a confirm dialog is shown
                // instead.
                if (iconSaveCount < 30) {
                    val transform = stampEditModel!!.stampTransform
                    val matrixValues = FloatArray(9)
                    transform.getValues(matrixValues)
                    // Reads the angle from the first two matrix entries with atan2 and rounds it
                    // to whole degrees. Entries 0.0 and 1.0 give 90, and the image is then rotated
                    // by -90; an angle of exactly 0 skips the rotation.
                    val angle = StrictMath.round(
                        StrictMath.atan2(
                            matrixValues[1].toDouble(),
                            matrixValues[0].toDouble()
                        ) * (180 / Math.PI)
                    ).toFloat()

                    var originalCroppedIcon = stampEditModel!!.stampImage
                    if (angle != 0.0f) {
                        val matrixx = Matrix()
                        matrixx.postRotate(-angle)
                        originalCroppedIcon = Bitmap.createBitmap(
                            originalCroppedIcon,
                            0,
                            0,
                            originalCroppedIcon.getWidth(),
                            originalCroppedIcon.getHeight(),
                            matrixx,
                            true
                        )
                    }

                    // A file is written only when a host callback is set; the count and the
                    // success dialog follow either way.
                    if (resultCallback != null) {
                        // Trims transparent edges. Rows are checked from the top and then from the
                        // bottom, then columns within the kept rows from the left and right, each
                        // against an all-transparent array. For a 4 by 4 icon whose opaque pixels
                        // span (1,1) to (2,2), this gives top 1, bottom 3, left 1 and right 3, a 2
                        // by 2 result. A fully transparent icon keeps its full size.
                        var top = 0
                        var bottom = originalCroppedIcon.getHeight()
                        var left = 0
                        var right = originalCroppedIcon.getWidth()

                        // Calculate top edge
                        val emptyRowPixels = IntArray(originalCroppedIcon.getWidth())
                        val rowPixels = IntArray(originalCroppedIcon.getWidth())
                        for (i in emptyRowPixels.indices) {
                            emptyRowPixels[i] = Color.TRANSPARENT
                        }
                        var y = 0
                        while (y < bottom) {
                            originalCroppedIcon.getPixels(
                                rowPixels,
                                0,
                                originalCroppedIcon.getWidth(),
                                0,
                                y,
                                originalCroppedIcon.getWidth(),
                                1
                            )
                            // Only pixels equal to Color.TRANSPARENT, with all bits zero, count as
                            // empty; a zero-alpha pixel with colour bits set still counts as
                            // content.
                            if (!rowPixels.contentEquals(emptyRowPixels)) {
                                top = y
                                break
                            }
                            y++
                        }

                        // Calculate bottom edge
                        y = bottom - 1
                        // The upward scan stops at top, so it never passes the first visible row.
                        while (y >= top) {
                            originalCroppedIcon.getPixels(
                                rowPixels,
                                0,
                                originalCroppedIcon.getWidth(),
                                0,
                                y,
                                originalCroppedIcon.getWidth(),
                                1
                            )
                            if (!rowPixels.contentEquals(emptyRowPixels)) {
                                bottom = y + 1
                                break
                            }
                            y--
                        }

                        // Column arrays span only rows top to bottom, so the column scans ignore
                        // rows that are already trimmed.
                        val emptyColPixels = IntArray(bottom - top)
                        val colPixels = IntArray(bottom - top)
                        for (i in emptyColPixels.indices) {
                            emptyColPixels[i] = Color.TRANSPARENT
                        }
                        // Calculate left edge
                        var x = 0
                        while (x < right) {
                            originalCroppedIcon.getPixels(
                                colPixels,
                                0,
                                1,
                                x,
                                top,
                                1,
                                bottom - top
                            )
                            if (!colPixels.contentEquals(emptyColPixels)) {
                                left = x
                                break
                            }
                            x++
                        }

                        // Calculate right edge
                        x = right - 1
                        while (x >= left) {
                            originalCroppedIcon.getPixels(
                                colPixels,
                                0,
                                1,
                                x,
                                top,
                                1,
                                bottom - top
                            )
                            if (!colPixels.contentEquals(emptyColPixels)) {
                                right = x + 1
                                break
                            }
                            x--
                        }
                        val trimmedIcon = Bitmap.createBitmap(
                            originalCroppedIcon,
                            left,
                            top,
                            right - left,
                            bottom - top
                        )
                        val scaledCroppedIcon = trimmedIcon.copy(trimmedIcon.getConfig(), true)
                        // An exact string match on the editor colour; any other spelling, such as
                        // lower case, gives false.
                        val isOutlineIcon =
                            stampEditModel?.color == "#FFFFFF"
                        val timeStamp: String
                        // Names come out as FG_ICON_ plus year, month and day, an underscore, then
                        // hours, minutes, seconds and milliseconds, so saves in different
                        // milliseconds get different names.
                        val sdf = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.JAPAN)
                        val timeStamp1 = sdf.format(System.currentTimeMillis())
                        timeStamp = timeStamp1
                        val croppedIconFile = BitmapFileUtils.saveBitmap(
                            scaledCroppedIcon,
                            getExternalFilesDir(".FGIcons")!!,
                            ("FG_ICON_$timeStamp.png")
                        )

                        // Record the saved icon in the local database
                        val repository = WeldevikRepository.getInstance()
                        // The entity stores the saved file's path, the save time and the outline
                        // flag.
                        val iconEntity = FgIconEntity(0, croppedIconFile.path, Date(), isOutlineIcon)
                        repository.weldevikDataBase.fgIconDao().insert(iconEntity)
                        WeldevikAnalytics.getInstance().sendAnalyticsTagDetail(
                            AnalyticsEvent.SKETCH_PRINT_COLLECTION_ADD,
                            WeldevikRepository.getInstance().databaseInfo
                        )
                    }
                    // Counted whether or not a file was written above.
                    iconSaveCount++
                    val title = getString(R.string.fg_icon_save_success)
                    // The status dialog is transparent, sits at the bottom and cannot be
                    // cancelled. It closes 2600 ms later through the posted runnable, or earlier
                    // by a swipe handled by SwipeDismissTouchListener.
                    val builder = AlertDialog.Builder(
                        this,
                        R.style.TransparentDialogTheme
                    )
                    val inflater = LayoutInflater.from(this)
                    val dialogView = inflater.inflate(R.layout.dialog_saved_status, null)

                    val alertDialog = builder
                        .setView(dialogView)
                        .setCancelable(false)
                        .create()

                    alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    alertDialog.window?.setGravity(Gravity.BOTTOM)
                    val statusView = dialogView.findViewById<TextView>(R.id.statusTextView)
                    statusView?.text = title

                    // A Handler built without a Looper uses the current thread's looper, which
                    // here is the UI thread running onClick.
                    val handleAutoDismiss = Handler()
                    handleAutoDismiss.postDelayed(
                        ActivityValueRunnable(this, alertDialog, 13),
                        2600L
                    )
                    alertDialog.window?.setFlags(8, 8)

                    alertDialog.window
                        ?.decorView
                        ?.setOnTouchListener(
                            SwipeDismissTouchListener(
                                alertDialog.window
                                    ?.decorView!!,
                                CameraCallbackHolder(
                                    alertDialog,
                                    16
                                )
                            )
                        )

                    alertDialog.show()
                    alertDialog.show()
                    com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("FONTGENIC")
                        .setAction("user_behavior")
                        .setLabel("font_save")
                        .build()
                    // Clears the flag set at the start of this save branch.
                    this.window.clearFlags(16)
                } else {
                    val collectionErrorMsg = getString(R.string.msg_save_error)
                    // At the limit, the confirm dialog's action is a BottomNavListener for this
                    // activity.
                    val onGoToMyIconGenic = BottomNavListener(this)
                    val yesTitle = getString(R.string.fg_dlg_delete)
                    val noTitle = getString(R.string.fg_dlg_cancel)
                    createConfirmDialog(
                        this,
                        collectionErrorMsg,
                        onGoToMyIconGenic,
                        yesTitle,
                        noTitle
                    ).show()
                }
            } else if (view === findViewById<View?>(R.id.capture_action_button_long)) {
                // Works like capture_select_image but records the path in the flow model's height
                // field.
                if (editStep == defaultFlag) {
                    fontCreationUserFlowModel.height = 2
                    cameraPreviewFragment?.takePicture()
                } else {
                    fontCreationUserFlowModel.height = 3
                    cropStillImage()
                }
            } else if ((view === findViewById<View?>(R.id.zoom_in_button)) || (view === findViewById<View?>(
                    R.id.zoom_out_button
                ))
            ) {
                // Either zoom button returns the edit step to 1.
                setEditStep(defaultFlag)
            } else if (view === findViewById<View?>(R.id.cancel_button)) {
                this.finish()
            }
        }
    }

    /**
     * Order matters here. The layout must exist before any view lookup, and the fragment callback
     * must be set before frames arrive. setCaptureMode needs cameraPreviewFragment; appConfig is
     * set after it, which works because mode 1 does not read appConfig.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(1)
        window.setFlags(1024, 1024)


        setContentView(R.layout.activity_wide_crop_mode)



        // finish only schedules closing, so the rest of onCreate still runs when OpenCV fails to
        // load.
        if (!OpenCVLoader.initDebug()) finish()

        cameraPreviewFragment =
            supportFragmentManager.findFragmentById(R.id.camera_preview_fragment) as CameraPreviewFragment

        // The fragment's callbacks come back to this activity: onBitmap, onMat, onCropChanged
        // and onException.
        cameraPreviewFragment.callback = this
        findViewById<BottomNavigationView>(R.id.iconEditButtons)
            .setOnNavigationItemSelectedListener(navigationListener)


        // as? gives null when the extra is absent or of another type, which leaves the save and
        // the hand-off off.
        resultCallback = intent.getSerializableExtra("callback") as? FontgenicCallback


        initFragments()

        // Set up click listeners
        findViewById<ImageButton>(R.id.capture_select_image).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnRedo).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnRevert).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnUndo).setOnClickListener(this)
        findViewById<ImageButton>(R.id.exit_edit_mode_button).setOnClickListener(this)
        findViewById<ImageButton>(R.id.capture_mode_toggle).setOnClickListener(this)
        findViewById<ImageButton>(R.id.edit_select_image).setOnClickListener(this)
        findViewById<ImageButton>(R.id.capture_pick_camera).setOnClickListener(this)
        findViewById<ImageButton>(R.id.capture_action_button).setOnClickListener(this)
        findViewById<ImageButton>(R.id.capture_pick_photo_library).setOnClickListener(this)
        findViewById<ImageButton>(R.id.capture_more_options).setOnClickListener(this)
        findViewById<ImageButton>(R.id.capture_select_collection).setOnClickListener(this)
        findViewById<ImageButton>(R.id.capture_action_button_long).setOnClickListener(this)
        findViewById<ImageButton>(R.id.zoom_in_button).setOnClickListener(this)
        findViewById<ImageButton>(R.id.zoom_out_button).setOnClickListener(this)
        findViewById<ImageButton>(R.id.cancel_button).setOnClickListener(this)

        // Initialize the state
        setCaptureMode(defaultFlag)
        fontCreationUserFlowModel = IntPair().apply {
            width = 2
            height = 2
        }
        // Parse configuration
        appConfig = intent.getSerializableExtra("configuration") as FontgenicConfiguration
        iconSaveCount = appConfig.savedIconCount


        if (this.appConfig.isFromCollection) {
            val decorView = window.decorView
            // Screen action 1 is posted to the decor view, so it runs after onCreate returns.
            decorView.post(ScreenActionRunnable(this, 1))
        }

        // At startup, with the limit check on and 30 or more icons, a confirm dialog explains the
        // limit. It is worded for deletion when coming from the collection and as full otherwise.
        // Its action goes to an ActionDispatcher with code 24 and a reference holding "delete".
        if (appConfig.checkIconLimit && appConfig.savedIconCount >= 30) {
            val isEditModeEnabledInConfig = appConfig.isFromCollection
            val selectedToast = Ref.ObjectRef<String?>()
            selectedToast.element =
                "delete"
            val infoMessage: String = if (isEditModeEnabledInConfig) {
                getString(R.string.msg_iconns_delete)
            } else {
                getString(R.string.msg_iconns_full)
            }

            val callback = ActionDispatcher(
                this,
                24,
                selectedToast as Ref.ObjectRef<*>,
                false
            )
            val yesTitle = getString(R.string.fg_dlg_delete)
            val noTitle = getString(R.string.fg_dlg_cancel)
            val dialog = createConfirmDialog(
                this,
                infoMessage,
                callback,
                yesTitle,
                noTitle

            )
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Hides the navigation and status bars in sticky immersive mode; onWindowFocusChanged
        // repeats this because the system can clear these flags while the window lacks focus.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    /**
     * Handles a camera frame. In mode 1 it cuts the crop region into a stamp and builds a new
     * editor. In mode 2 it draws the current stamp onto the frame and passes a square wide-area
     * cut to the host callback.
     */
    override fun onBitmap(bitmap: Bitmap) {

        if (captureMode == 1) {

            val cropRect = android.graphics.Rect(
              findViewById<CropView>(R.id.cropView).left,
              findViewById<CropView>(R.id.cropView).top,
              findViewById<CropView>(R.id.cropView).right,
              findViewById<CropView>(R.id.cropView).bottom
            )
            // The view-to-bitmap scale comes from heights alone: a 1920-high frame under a
            // 960-high crop view gives 2.0, so a crop at left 100 with width 500 maps to 200 and
            // 1000.
            val scaleHeight = bitmap.height.toFloat() / cropRect.height()

            val cropViewRect = findViewById<CropView>(R.id.cropView).getCropRect()

            val actualLeft = (cropViewRect.left * scaleHeight)
            val actualTop = (cropViewRect.top * scaleHeight)

            val actualWidth = (cropViewRect.width() * scaleHeight)
            val actualHeight = (cropViewRect.height() * scaleHeight)

            // Width is clipped at the bitmap's right edge, so left 200 with width 1000 in a
            // 1080-wide frame becomes 880; top and height are not clipped.
            val effectiveWidth = if ((actualLeft + actualWidth) > bitmap.width) {
                actualWidth - ((actualLeft + actualWidth) - bitmap.width)
            } else {
                actualWidth
            }

            val croppedStampImage = Bitmap.createBitmap(
                bitmap,
                actualLeft.toInt(),
                actualTop.toInt(),
                effectiveWidth.toInt(),
                actualHeight.toInt()
            )

            stampEditModel =
                StampEditor(bitmap, cropRect, findViewById<CropView>(R.id.cropView).getCropRect(), croppedStampImage)
            stampEditModel?.changeListener = this


            StampEditView.bindEditor(
                findViewById(R.id.stampEditview),
                stampEditModel!!
            )
            runOnUiThread(ScreenActionRunnable(this, 0))
        }

        else if (captureMode == 2) {
            // Needs an editor from an earlier mode-1 frame or crop; the stamp is drawn into this
            // frame before the crop is taken.
            stampEditModel!!.drawStamp(bitmap)

            // Scale from the wide-area view to the frame by width; for example, 1080 over 540
            // gives 2.0.
            val scaleFactor = bitmap.width.toFloat() / findViewById<ImageView>(R.id.wideAreaView).getMeasuredWidth()
            if (this.resultCallback != null) {
                resultCallback!!.openEditorWithBitmap(
                    cropWideArea(bitmap, scaleFactor),
                    this,
                    fontCreationUserFlowModel
                )
            }
            com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("FONTGENIC")
                .setAction("user_behavior")
                .setLabel("launch_final_preview")
                .build()
        }
    }

    /**
     * Opens the URI twice, once for EXIF data and once for pixels, and returns a mutable ARGB_8888
     * bitmap. It is turned by 90, 180 or 270 degrees per the orientation tag; any other tag value,
     * including the mirrored ones, leaves the bitmap as decoded.
     */
    fun loadOrientedBitmap(uri: Uri): Bitmap {
        val exif = contentResolver.openInputStream(uri)!!.use { ExifInterface(it) }

        var bitmap = contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
            .copy(Bitmap.Config.ARGB_8888, true)

        val orientation = exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                matrix.postRotate(90f)
                bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    true
                )
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                matrix.postRotate(180f)
                bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    true
                )
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                matrix.postRotate(270f)
                bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    true
                )
            }
        }
        return bitmap
    }

    /**
     * Crops the still image into a stamp. Mode 2 only runs screen action 3, mode 1 repeats the
     * onBitmap crop math on stillImageBitmap and the still crop view, and other modes do nothing.
     */
    private fun cropStillImage() {
        when (captureMode) {
            2 -> {
                runOnUiThread(ScreenActionRunnable(this, 3))
            }
            1 -> {
                // Calculate actual crop rectangle on the still image
                val cropRect = android.graphics.Rect(
                    findViewById<CropView>(R.id.cropViewStill).left,
                    findViewById<CropView>(R.id.cropViewStill).top,
                    findViewById<CropView>(R.id.cropViewStill).right,
                    findViewById<CropView>(R.id.cropViewStill).bottom
                )
                val scaleFactor = stillImageBitmap.height.toFloat() / cropRect.height()
                val cropCenter = findViewById<CropView>(R.id.cropViewStill).getCropRect()

                val actualLeft = (cropCenter.left * scaleFactor)
                val actualTop = (cropCenter.top * scaleFactor)
                val actualWidth = (cropCenter.width() * scaleFactor)
                val actualHeight = (cropCenter.height() * scaleFactor)

                val effectiveWidth = if ((actualLeft + actualWidth) > stillImageBitmap.width) {
                    actualWidth - ((actualLeft + actualWidth) - stillImageBitmap.width)
                } else {
                    actualWidth
                }

                val croppedStampImage = Bitmap.createBitmap(
                    stillImageBitmap,
                    actualLeft.toInt(),
                    actualTop.toInt(),
                    effectiveWidth.toInt(),
                    actualHeight.toInt()
                )

                val croppingBox = findViewById<CropView>(R.id.cropViewStill).getCropRect()
                // The box is shifted down by the view's y position, so it is given in the parent's
                // coordinates; the camera path passes its rectangle unshifted.
                croppingBox.offset(0, findViewById<CropView>(R.id.cropViewStill).getY().toInt())
                stampEditModel = StampEditor(
                    stillImageBitmap,
                    cropRect,
                    croppingBox,
                    croppedStampImage
                )
                stampEditModel?.changeListener = this

                StampEditView.bindEditor(
                    findViewById(R.id.stampEditview),
                    stampEditModel!!
                )

                runOnUiThread(ScreenActionRunnable(this, 2))

                com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("FONTGENIC")
                    .setAction("user_behavior")
                    .setLabel("font_make_complete")
                    .build()
            }
        }
    }
    /**
     * Cuts a square across the full frame width, starting at the wide-area view's top scaled into
     * frame pixels. The height equals the frame width unless that would pass the bottom. With a
     * 1080 by 1920 frame and scale 2.0, a view top of 400 starts at 800 with height 1080; a top of
     * 500 starts at 1000 with height 920.
     */
    fun cropWideArea(originalBitmap: Bitmap, scaleFactor: Float): Bitmap {
        val maxWidth = (originalBitmap.width / 1.0f) * 1.0f
        val resizedWidth = maxWidth.toInt()
        val rectTop = (findViewById<ImageView>(R.id.wideAreaView).getTop() * scaleFactor).toInt()

        val actualHeight =  resizedWidth
        val effectiveHeight = if ((rectTop + actualHeight) > originalBitmap.height) {
            originalBitmap.height - rectTop
        } else actualHeight

        return Bitmap.createBitmap(
            originalBitmap,
            0,
            rectTop,
            originalBitmap.width,
            effectiveHeight
        )
    }

    /**
     * Leaves edit mode. It recreates the panels, removes the EDIT_CONTROL fragment if present and
     * finishes a screen opened from the collection. Otherwise it reopens the back camera, drops
     * the editor and resets mode and step to 1.
     */
    fun exitEditMode() {
        initFragments()
        supportFragmentManager.findFragmentByTag("EDIT_CONTROL")?.let { fragment ->
                supportFragmentManager.beginTransaction().apply { remove(fragment); commit() }
        }
        if (appConfig.isFromCollection) {
            finish()
            return
        }
        isEditFlashOn = false
        cameraPreviewFragment?.useFrontCamera = false
        cameraPreviewFragment?.closeCamera()
        cameraPreviewFragment?.openCamera()
        stampEditModel = null
        initFragments()
        // setCaptureMode(1) also refreshes the zoom and image-edit buttons; setEditStep then runs
        // the step runnable.
        setCaptureMode(defaultFlag)
        setEditStep(defaultFlag)
    }

}
