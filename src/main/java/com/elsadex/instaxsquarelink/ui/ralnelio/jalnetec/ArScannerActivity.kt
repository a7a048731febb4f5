/*
 * Runs an AR camera screen that shows the content chosen in a JalneTecDataModel over a tracked
 * printed image and saves captured stills to the gallery. onCreate inflates the layout, builds the
 * binding by hand, reads the model from the intent, logs a play event, wires the buttons, restores
 * the saved timer choice and checks permissions. It also registers ArTrackingListener as the
 * scene's update listener. placeArContent attaches the chosen content under anchorNode. A capture
 * starts in onCaptureClicked, either at once or after a countdown GIF; showDisplayContent then
 * grabs the filter image view or the scene view, and saveBitmapToGallery writes the JPEG and posts
 * a small thumbnail to the UI thread. isBusy and the touch blocker together keep taps out during a
 * timed capture, and onPause resets both and detaches the placed nodes.
 */
package com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec

import analytics.AnalyticsEvent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import app.animation.AnimationHelper
import app.jalnetec.display.PrintContentType
import app.selvatia.ArErrorHandler
import app.selvatia.ArImageUpdater
import app.selvatia.RalneLioRenderer
import app.selvatia.ArSceneCallback
import app.selvatia.ArScannerActionTask
import ralnelio.ArScannerButtonListener
import app.selvatia.ArScannerClickListener
import app.selvatia.ArTrackingListener
import app.selvatia.FrameBitmapProcessor
import app.selvatia.ShootMode
import app.print.BaseScreenActivity
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestOptions
import com.elsadex.instaxsquarelink.model.JalneTecDataModel
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import com.google.ar.core.AugmentedImage
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.ArSceneView
import com.google.ar.sceneform.NodeParent
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.FixedWidthViewSizer
import com.google.ar.sceneform.rendering.Renderable
import com.google.ar.sceneform.rendering.ViewRenderable
import app.jalnetec.ui.UiUtils
import config.ConfigProvider
import core.AppContext as Services
import databinding.ArScanBinding
import decoration.ArPrintDecorationType
import app.collage.CallbackHandler
import app.imageeditor.ui.DialogConfigurer
import anniversary.DismissAction
import helpers.PermissionResultHandler
import imaging.BitmapUtils
import app.ar.lighting.LightEstimationConfig
import listeners.ConsumeClickListener
import app.selvatia.ArControlClickListener
import app.jalnetec.state.DialogUtils
import app.jalnetec.state.VideoRecorder
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.UUID

/**
 * Camera screen that tracks a printed image, places the content chosen in jalneTecDataModel on it,
 * and captures stills into the gallery. A timer can delay the capture.
 */
class ArScannerActivity : BaseScreenActivity() {

    /**
     * Assigned once in onCreate from views found by hand, so any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ArScanBinding
    /**
     * Read from the "jalneTecData" intent extra in onCreate; its displayType chooses the content
     * branch, the analytics label and the capture path.
     */
    lateinit var jalneTecDataModel: JalneTecDataModel

    // AR Core state
    var arSession: Session? = null
    /**
     * Parent of every node placed by placeArContent, which asserts it is non-null; onPause
     * detaches and clears all of its children.
     */
    var anchorNode: AnchorNode? = null
    /**
     * Its extents scale several model offsets in placeArContent and are read with !!, so it must
     * be set before a model branch runs.
     */
    var markerImage: AugmentedImage? = null


    var pendingResult: Any? = null
    var isCapturing = false

    /**
     * placeArContent returns without placing anything while this is null.
     */
    var trackedImage: AugmentedImage? = null

    /**
     * Takes the four screen-space corners computed by drawFilterOverlay and the scaled overlay
     * bitmap, and starts a scene-view capture whose frames go to a FrameBitmapProcessor built from
     * them and the filter id.
     */
    fun showFilteredPreview(
        filterResId: Int,
        overlay: Bitmap,
        screenTopLeft: Vector3, screenTopRight: Vector3,
        screenBottomRight: Vector3, screenBottomLeft: Vector3
    ) {
        // Below RESUMED, for example after onPause, no capture is started.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return

        val sceneView = binding.arSceneView.scene.view

        UiUtils.captureSceneView(
            this, sceneView, true,
            FrameBitmapProcessor(
                filterResId, this,
                overlay, screenTopLeft, screenTopRight, screenBottomRight, screenBottomLeft
            ),
            DialogConfigurer(22)
        )
    }

    /**
     * Performs the actual capture. It clears isBusy first, so a timed capture ends its busy state
     * here, and it re-enables touch at the end. For the scene path, touch is re-enabled as soon as
     * the capture has been started, not when its callbacks run.
     */
    fun showDisplayContent() {
        isBusy = false
        setDrawable(binding.captureButton, this, 2131231181)

        // The background-filter type captures the filter image view straight into the gallery.
        // Every other type captures the rendered AR scene through two ArSceneCallback handlers
        // with different modes.
        if (jalneTecDataModel.displayType == PrintContentType.BACKGROUND_FILTER) {
            saveBitmapToGallery(BitmapUtils.captureImageView(binding.filterImageView))
        } else {
            val sceneView = binding.arSceneView.scene.view
            UiUtils.captureSceneView(
                this,
                sceneView,
                false,
                ArSceneCallback(this, 3),
                ArSceneCallback(this, 4)
            )
        }

        setTouchEnabled(true)
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to the shared Pictures/SQUARE Link folder, then
     * builds a thumbnail no larger than 100 px on either side and hands it to ArImageUpdater on
     * the UI thread. It records the result in capturedFile and sets captureMode to IMAGE.
     */
    fun saveBitmapToGallery(bitmap: Bitmap) {
        val imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val imageValues = DialogUtils.createContentValues().apply {
                put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis())
                // Fixed bucket values and the relative path put every save from this screen into
                // the same Pictures subfolder.
                put(MediaStore.MediaColumns.BUCKET_ID, -1843176806)
                put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, "Weldevik Square Link")
                put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/SQUARE Link"
                )
                // The row is marked pending while its bytes are written; the update below clears
                // the flag and refreshes DATE_TAKEN once the data is in place.
                put(MediaStore.MediaColumns.IS_PENDING, true)
            }
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues)
            // When the insert returns null, nothing reaches the gallery, but the copy in the app's
            // .Temp folder below is still written.
            if (uri != null) {
                val stream = contentResolver.openOutputStream(uri)
                stream?.let {
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                        it.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                imageValues.put(MediaStore.MediaColumns.IS_PENDING, false)
                imageValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis())
                contentResolver.update(uri, imageValues, null, null)
            }
            // Also keeps a copy in the app-specific .Temp directory under a random UUID name, so
            // repeated captures never overwrite each other there.
            DialogUtils.writeBitmapToFile(bitmap, getExternalFilesDir(".Temp")!!, "weldevik_${UUID.randomUUID()}.jpg")
        } else {
            val imagesDir = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "SQUARE Link"
            )
            // The folder is created on the first save; mkdirs also creates any missing parents.
            if (!imagesDir.exists()) imagesDir.mkdirs()

            // Names the file by the current time in milliseconds.
            val image = File(imagesDir, "${System.currentTimeMillis()}.jpg")
            val stream: OutputStream = FileOutputStream(image)
            // use closes the stream whether compress succeeds or throws.
            try {
                stream.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            } catch (e: Exception) {
                e.printStackTrace()
                // On a failed write the partial file is deleted, the capture button drawable is
                // restored, and the method returns before any MediaStore row or thumbnail is made.
                image.delete()
                setDrawable(binding.captureButton, this, 2131231180)
                return
            }

            val urlValues = DialogUtils.createContentValues().apply {
                put(MediaStore.Images.Media.DATA, image.absolutePath)
            }
            // On this path the gallery learns of the file only through this insert of its absolute
            // path in the DATA column.
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, urlValues)

            Uri.fromFile(image)
        }

        val savedFile = File(imageUri?.path.toString())
        capturedFile = savedFile
        captureMode = ShootMode.IMAGE

        val capturedBitmap = BitmapFactory.decodeFile(savedFile.path)
        // The aspect ratio decides which side is pinned to maxDimension so that the thumbnail
        // keeps the capture's shape.
        val aspectRatio = capturedBitmap.width.toFloat() / capturedBitmap.height.toFloat()
        val maxDimension = 100
        val targetWidth: Int
        val targetHeight: Int

        // Example: a 1080x1920 capture gives a ratio of 0.5625, so the thumbnail is 56x100. A
        // 1920x1080 capture gives about 1.778, so it is 100x56. A square one takes the else branch
        // and becomes 100x100.
        if (aspectRatio > 1f) {
            targetWidth = maxDimension
            targetHeight = (maxDimension / aspectRatio).toInt()
        } else {
            targetWidth = (maxDimension * aspectRatio).toInt()
            targetHeight = maxDimension
        }

        val finalBitmap = Bitmap.createScaledBitmap(capturedBitmap, targetWidth, targetHeight, true)
        // Posting to the UI thread makes the view update happen on the main thread, whichever
        // thread this save runs on.
        runOnUiThread(ArImageUpdater(this, finalBitmap, 1))
        setDrawable(binding.captureButton, this, 2131231180)
    }

    /**
     * While recording (visible = true), it shows the recording layout and hides both control
     * groups. Otherwise it reverses this. INVISIBLE keeps the hidden groups' layout space, so
     * nothing shifts when they return.
     */
    fun updateControlsVisibility(visible: Boolean) {
        // Despite the local names, these refer to the controls group and the options group.
        val captureBtn = binding.controlsGroup
        val shutterBtn = binding.optionsGroup
        val playLayout = binding.recordingLayout
        val captureButton = binding.captureButton
        if (visible) {
            setDrawable(captureButton, this, 2131231183)
            playLayout.visibility = View.VISIBLE
            shutterBtn.visibility = View.INVISIBLE
            captureBtn.visibility = View.INVISIBLE
        } else {
            setDrawable(captureButton, this, 2131231182)
            playLayout.visibility = View.INVISIBLE
            shutterBtn.visibility = View.VISIBLE
            captureBtn.visibility = View.VISIBLE
        }
    }

    val pendingImages = HashMap<Any, Any>()
    var isInitialized = false

    /**
     * The timer control is dimmed to half alpha and disabled in video mode, and fully enabled in
     * still mode. resetToPreview sets video mode, so the timer starts out disabled.
     */
    fun updateShutterState() {
        val shutterButton = binding.timerLayout
        if (isVideoMode) {
            shutterButton.alpha = 0.5f
            shutterButton.isEnabled = false
        } else {
            shutterButton.alpha = 1.0f
            shutterButton.isEnabled = true
        }
    }
    var isProcessing = false
    var isRequestingPermission = false

    /**
     * Set to IMAGE after a still is saved; onPause stops recording only when this is VIDEO.
     */
    var captureMode: ShootMode? = null
    var capturedFile: File? = null

    var isRecording = false
    /**
     * Starts as true, and resetToPreview sets it to true again at the end of onCreate.
     */
    var isVideoMode = true
    var isPaused = false

    /**
     * Reports one shoot event. The timer label comes from currentTimerOption only when
     * isTimerShoot is true; otherwise it is "off". Camera and flash are always reported as "rear"
     * and "off". The logger call depends on analyticsConfig.isEnabled, while the tracker call
     * below runs every time.
     */
    fun logShootEvent(isTimerShoot: Boolean) {
        val timerSetting = if (isTimerShoot) {
            when (currentTimerOption) {
                TimerOption.OFF -> "off"
                TimerOption.TWO_SECONDS -> "2Sec"
                TimerOption.TEN_SECONDS -> "10Sec"
            }
        } else "off"
        val analyticsConfig = ConfigProvider.analyticsConfig()
        // May be null when the launching intent has no "arDataUid" extra; the null is passed on as
        // is.
        val arId = intent.getStringExtra("arDataUid")
        val shootMode = if (isVideoMode) "video" else "still"
        val event = AnalyticsEvent.AR_PRINT_SHOOT
        if (analyticsConfig.isEnabled) {
            val firebaseLogger = Services.firebaseLogger()
            val bundle = com.google.android.gms.internal.mlkit_vision_text_common.a_2.f(
                "ar_id", arId,
                "shoot_mode", shootMode
            )
            bundle.putString("camera_type", "rear")
            bundle.putString("timer_setting", timerSetting)
            bundle.putString("flash_setting", "off")
            firebaseLogger.logEvent(event, bundle)
        }
        val tracker = com.bumptech.glide.d_2.m()
        val params = com.google.android.gms.internal.mlkit_vision_text_common.a_2.l(
            "ar_id", arId,
            "shoot_mode", shootMode
        )
        params.put("rear", "camera_type")
        params.put(timerSetting, "timer_setting")
        params.put("off", "flash_setting")
        tracker.track(event, params)
    }

    /**
     * The 1-second throttle drops rapid repeat taps before anything changes. With the timer OFF,
     * it captures at once. Otherwise it marks the screen busy, blocks touches and shows the
     * countdown GIF, with ArControlClickListener attached to the load; this method starts no
     * capture in that branch. The shoot event is logged in both branches.
     */
    fun onCaptureClicked() {
        if (!throttle(1000)) return
        if (currentTimerOption == TimerOption.OFF) {
            showDisplayContent()
        } else {
            isBusy = true
            setTouchEnabled(false)
            val captureView = binding.timerGifView
            captureView.visibility = View.VISIBLE
            val target = com.bumptech.glide.Glide.with(this)
                .asGif()
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
            // TEN_SECONDS picks one countdown animation; the only other value reaching here,
            // TWO_SECONDS, picks the other.
            val timerIcon = if (currentTimerOption == TimerOption.TEN_SECONDS) 2131231673 else 2131231674
            val captured = target
                .load(timerIcon)
                .listener(ArControlClickListener(this, 2))
            captured.into(binding.timerGifView)
        }
        logShootEvent(true)
    }

    /**
     * Set in onCreate from the "arCameraTimer" preference before onResume reads it through
     * updateTimerIcon.
     */
    lateinit var currentTimerOption: TimerOption

    var countDownTimer: CountDownTimer? = null
    /**
     * True only while a timed capture counts down. onBackPressed ignores back presses while it is
     * set, and showDisplayContent and onPause clear it.
     */
    var isBusy = false

    /**
     * Builds a rectangle around the marker in its own plane, with all offsets scaled by extentZ.
     * It moves each corner into world space through the marker's center pose, projects it to
     * screen coordinates, and passes the corners with a scaled overlay bitmap to
     * showFilteredPreview.
     */
    fun drawFilterOverlay(filterResId: Int, image: AugmentedImage) {
        val scene = binding.arSceneView.scene
        val camera = scene.camera

        // Despite their names, both values set the z offsets of the far and near edges. Example
        // with extentZ = 0.1: screenWidth ≈ 0.0667 and screenHeight ≈ 0.3065, so the top edge lies
        // at z ≈ -0.0637, the bottom edge at z ≈ 0.0876, and the sides at x = ±0.057.
        val screenWidth = image.extentZ / 1.5f
        val screenHeight = image.extentZ / 0.3263f

        val markerPose = image.centerPose

        val topLeftLocal = Pose.makeTranslation(-0.57f * image.extentZ, 0f, -(screenWidth + 0.57f) * image.extentZ)
        val topRightLocal = Pose.makeTranslation(0.57f * image.extentZ, 0f, -(screenWidth + 0.57f) * image.extentZ)
        val bottomRightLocal = Pose.makeTranslation(0.57f * image.extentZ, 0f, (screenHeight + 0.57f) * image.extentZ)
        val bottomLeftLocal = Pose.makeTranslation(-0.57f * image.extentZ, 0f, (screenHeight + 0.57f) * image.extentZ)

        // compose applies each local offset in the marker's frame, so the rectangle follows the
        // print's position and rotation.
        val topLeftWorld = markerPose.compose(topLeftLocal)
        val topLeftScreen = camera.worldToScreenPoint(Vector3(topLeftWorld.tx(), topLeftWorld.ty(), topLeftWorld.tz()))

        val topRightWorld = markerPose.compose(topRightLocal)
        val topRightScreen = camera.worldToScreenPoint(Vector3(topRightWorld.tx(), topRightWorld.ty(), topRightWorld.tz()))

        val bottomRightWorld = markerPose.compose(bottomRightLocal)
        val bottomRightScreen = camera.worldToScreenPoint(Vector3(bottomRightWorld.tx(), bottomRightWorld.ty(), bottomRightWorld.tz()))

        val bottomLeftWorld = markerPose.compose(bottomLeftLocal)
        val bottomLeftScreen = camera.worldToScreenPoint(Vector3(bottomLeftWorld.tx(), bottomLeftWorld.ty(), bottomLeftWorld.tz()))

        try {
            // Filter ids 2, 3, 4 and 5 each select their own drawable; any other id falls back to
            // the one used for 4.
            val resId = when (filterResId) {
                4 -> 2131230868
                2 -> 2131230866
                3 -> 2131230867
                5 -> 2131230869
                else -> 2131230868
            }
            // The drawable must be a BitmapDrawable. A failed cast, like a null projected corner
            // below, lands in the catch, which only logs, so no preview is shown.
            val originalBitmap = (ContextCompat.getDrawable(this, resId) as BitmapDrawable).bitmap!!
            // 500x889 is close to a 9:16 shape; the overlay is stretched to it regardless of the
            // drawable's own size.
            val scaledOverlay = Bitmap.createScaledBitmap(originalBitmap, 500, 889, true)

            showFilteredPreview(
                filterResId, scaledOverlay,
                topLeftScreen!!, topRightScreen!!,
                bottomRightScreen!!, bottomLeftScreen!!
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("ArScannerActivity", "applyFilterToARPreview: ${Unit}")
            e.printStackTrace()
        }
    }

    /**
     * Creates a RalneLioRenderer bound to anchorNode and the tracked image, then places content by
     * display type. Models, photos, doodles and sketches go through the renderer; text is built as
     * a ViewRenderable first.
     */
    fun placeArContent() {
        val targetImage = trackedImage ?: return
        val parentNode = anchorNode!!
        val callback = ArSceneCallback(this, 0)
        val renderer = RalneLioRenderer(this, parentNode, targetImage, callback)

        // Branches follow the declaration order of the display types
        when (jalneTecDataModel.displayType.ordinal) {
            0 -> {
                // Only the 3D-model branch caps the scene view at 30 frames per second.
                binding.arSceneView.setMaxFramesPerSeconds(30)
                // A model id matching none of the branches places nothing, since this when has no
                // else.
                when (jalneTecDataModel.threeDimenModelSelected) {
                    ArPrintDecorationType.CAKE.id -> {
                        // For the cake only, both scene lights are cleared before the model is
                        // placed.
                        binding.arSceneView.renderer?.setIndirectLight(null)
                        binding.arSceneView.renderer?.setMainLight(null)
                        renderer.placeModel(
                            ArPrintDecorationType.CAKE.modelUri,
                            Vector3(0f, 0f, 0f),
                            Vector3(0f, 0f, -markerImage!!.extentZ * 0.61f),
                            1.0f
                        )
                    }

                    ArPrintDecorationType.BEAM.id -> {
                        RalneLioRenderer.placeModelDefault(renderer, ArPrintDecorationType.BEAM.modelUri, null, 3.0f, 6)
                    }

                    ArPrintDecorationType.GLITTER.id -> {
                        RalneLioRenderer.placeModelDefault(
                            renderer,
                            ArPrintDecorationType.GLITTER.modelUri,
                            Vector3(0f, 0f, markerImage!!.extentZ * 0.005f),
                            2.3f,
                            2
                        )
                    }

                    ArPrintDecorationType.THANK_YOU.id -> {
                        RalneLioRenderer.placeModelDefault(
                            renderer,
                            ArPrintDecorationType.THANK_YOU.modelUri,
                            Vector3(0f, 0f, 0f),
                            0.28f,
                            2
                        )
                    }

                    ArPrintDecorationType.LOVE.id -> {
                        renderer.placeRawModel(
                            2131886087,
                            Vector3(0f, 0f, -markerImage!!.extentX / 3.5f),
                            ArPrintDecorationType.LOVE.scale
                        )
                    }

                    ArPrintDecorationType.RAINBOW.id -> {
                        renderer.placeRawModel(
                            2131886088,
                            Vector3(0f, 0f, markerImage!!.extentX / 8.0f),
                            ArPrintDecorationType.RAINBOW.scale
                        )
                    }

                    ArPrintDecorationType.FLOATING_HEARTS.id -> {
                        RalneLioRenderer.placeModelDefault(
                            renderer,
                            ArPrintDecorationType.FLOATING_HEARTS.modelUri,
                            Vector3(0f, 0f, 0f),
                            1.7f,
                            2
                        )
                    }

                    ArPrintDecorationType.PIXEL_HEARTS.id -> {
                        RalneLioRenderer.placeModelDefault(renderer, ArPrintDecorationType.PIXEL_HEARTS.modelUri, null, 1.45f, 6)
                    }

                    ArPrintDecorationType.RIBBON.id -> {
                        renderer.placeRawModel(
                            2131886089,
                            Vector3(0f, 0f, markerImage!!.extentX * 0.015f),
                            2.34f
                        )
                    }

                    ArPrintDecorationType.FLOATING_TEXT.id -> {
                        RalneLioRenderer.placeModelDefault(
                            renderer,
                            ArPrintDecorationType.FLOATING_TEXT.modelUri,
                            Vector3(0f, 0f, -markerImage!!.extentZ / 3.0f),
                            1.6f,
                            2
                        )
                    }

                    ArPrintDecorationType.DEW_DROPS.id -> {
                        RalneLioRenderer.placeModelDefault(renderer, ArPrintDecorationType.DEW_DROPS.modelUri, null, 1.8f, 6)
                    }

                    ArPrintDecorationType.CONGRATS.id -> {
                        renderer.placeRawModel(
                            2131886082,
                            Vector3(0f, 0f, markerImage!!.extentX * 0.015f),
                            3.78f
                        )
                    }
                }
            }

            1 -> {
                val frameTexture = jalneTecDataModel.selectedAnimation
                val localImageUri = Uri.fromFile(File(jalneTecDataModel.bubbleBitmap))
                renderer.placeImage(localImageUri, frameTexture)
            }

            // The background-filter type places no node here; its overlay is drawn through
            // drawFilterOverlay and showFilteredPreview.
            2 -> {
            }

            3 -> {
                val frameTexture = jalneTecDataModel.selectedAnimation
                val localImageUri = Uri.fromFile(File(jalneTecDataModel.doodleBitmap))
                renderer.placeImage(localImageUri, frameTexture)
            }

            4 -> {
                val textCallback = ArSceneCallback(
                    this,  1)

                // The text card is fixed at the marker's width times textWidth; for example,
                // extentX = 0.08 and textWidth = 0.5 give 0.04. The build is asynchronous: the
                // result goes to the CallbackHandler chain, and a build failure goes to
                // ArErrorHandler.
                ViewRenderable.builder().setView(this, 2131558599)
                    .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER)
                    .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
                    .setSizer(FixedWidthViewSizer(targetImage.extentX * jalneTecDataModel.textWidth))
                    .build()
                    .thenApply(
                        com.google.android.material.color.utilities.c_2(
                            CallbackHandler(jalneTecDataModel, 7, renderer, textCallback), 11
                        )
                    )
                    .exceptionally(ArErrorHandler(renderer, 3))
            }

            5 -> {
                val frameTexture = jalneTecDataModel.selectedAnimation
                val localImageUri = Uri.fromFile(File(jalneTecDataModel.sketchImagePath))
                renderer.placeImage(localImageUri, frameTexture)
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Shows a one-message alert with a DismissAction; showErrorDialog builds the same dialog.
     */
    fun showMessageDialog(message: String) {
        DialogUtils.createAlertDialog(this, message, null, null, DismissAction(20), 28).show()
    }


    /**
     * Builds the screen and must run before anything touches binding, jalneTecDataModel or
     * currentTimerOption. It ends by checking permissions and calling resetToPreview to wire the
     * capture button.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflater = layoutInflater
        // Inflated without a parent and attached later through setContentView.
        val contentView = inflater.inflate(2131558434, null, false)

        // Looks up a required child view and fails with its resource name when it is missing
        fun findViewFor(viewId: Int): View =
            UiUtils.findViewInTree(viewId, contentView)
                ?: throw NullPointerException("Missing required view with ID: " + contentView.resources.getResourceName(viewId))

        val arDisplayView = findViewFor(2131361927) as ArSceneView
        val arGuideGroup = findViewFor(2131361982) as Group
        val bottomEffectsBar = findViewFor(2131362033) as LinearLayout
        val bottomLeftButtons = findViewFor(2131362084) as LinearLayout
        val bottomRightButtons = findViewFor(2131362121) as LinearLayout
        val captureImage = findViewFor(2131362144) as ImageView
        // Lookups whose result is not kept still throw when the view is missing, so the layout
        // must contain these views as well.
        findViewFor(2131362146) as ImageView
        findViewFor(2131362147) as TextView
        findViewFor(2131362148) as ConstraintLayout
        findViewFor(2131362308) as ImageView
        val cardToggleButton = findViewFor(2131362533) as ImageView
        val cardToggleTint = findViewFor(2131362541) as ImageView
        val cardToggleView = findViewFor(2131362613)
        val closePermissionButton = findViewFor(2131362635) as ImageView
        val countdownContainer = findViewFor(2131362666) as FrameLayout
        findViewFor(2131362667) as ConstraintLayout
        findViewFor(2131362669) as ConstraintLayout
        findViewFor(2131362767) as ImageView
        findViewFor(2131362768) as TextView
        val guideScrollArrow = findViewFor(2131362930) as ImageView
        val instructionText = findViewFor(2131363089) as TextView
        val shutterBackgroundView = findViewFor(2131363126) as ImageView
        val shutterImage = findViewFor(2131363129) as ImageView
        findViewFor(2131363130) as TextView
        val timerButton = findViewFor(2131363131) as ImageView
        val videoButtonGroup = findViewFor(2131363158) as Group
        val arTintOverlay = findViewFor(2131363252) as LinearLayout
        val overlayView = findViewFor(2131363267)
        val containerRoot = contentView as ConstraintLayout

        // Arguments are positional and must follow the binding constructor's order.
        binding = ArScanBinding(
            containerRoot,
            arDisplayView,
            arGuideGroup,
            bottomEffectsBar,
            bottomLeftButtons,
            bottomRightButtons,
            captureImage,
            cardToggleButton,
            cardToggleTint,
            cardToggleView,
            closePermissionButton,
            countdownContainer,
            guideScrollArrow,
            instructionText,
            shutterBackgroundView,
            shutterImage,
            timerButton,
            videoButtonGroup,
            arTintOverlay,
            overlayView
        )
        setContentView(containerRoot)
        setStatusBarColorRes(2131100498)

        // Casting the extra fails when "jalneTecData" is absent, so this screen must be started with
        // it.
        jalneTecDataModel = intent.getSerializableExtra("jalneTecData") as JalneTecDataModel

        // Sets basic light estimation. Detected planes are neither drawn nor made to receive
        // shadows.
        AnimationHelper.configureSceneView(binding.arSceneView, LightEstimationConfig.BASIC)
        binding.arSceneView.planeRenderer.isVisible = false
        binding.arSceneView.planeRenderer.setShadowReceiver(false)

        // A mutable flag, initially false, shared with the tracking listener across frame updates.
        val flagged = kotlin.jvm.internal.Ref.BooleanRef()
        binding.arSceneView.scene.addOnUpdateListener(ArTrackingListener(this, flagged))

        // Display-type ordinals map to analytics labels; ordinals 0 and 5 both report
        // "funny_content".
        val eventName = when (jalneTecDataModel.displayType.ordinal) {
            0 -> "funny_content"
            1 -> "plus_photo"
            2 -> "background_filter"
            3 -> "doodle"
            4 -> "select_text"
            5 -> "funny_content"
            else -> throw NoWhenBranchMatchedException()
        }

        val analyticsConfig = ConfigProvider.analyticsConfig()
        val arID = intent.getStringExtra("arDataUid")
        val playEvent = AnalyticsEvent.AR_PRINT_PLAY

        // The play event reaches the logger only when analytics is enabled; the tracker call below
        // is always made.
        if (analyticsConfig.isEnabled) {
            Services.firebaseLogger().logEvent(
                playEvent,
                com.google.android.gms.internal.mlkit_vision_text_common.a_2.f("ar_id", arID, "ar_type", eventName)
            )
        }
        com.bumptech.glide.d_2.m().track(
            playEvent,
            com.google.android.gms.internal.mlkit_vision_text_common.a_2.l("ar_id", arID, "ar_type", eventName)
        )

        val screenBinding = binding
        screenBinding.closeButton.setOnClickListener(ArScannerButtonListener(this, 0))
        screenBinding.infoButton.setOnClickListener(ArScannerButtonListener(this, 1))
        screenBinding.videoModeLayout.setOnClickListener(ArScannerButtonListener(this, 3))
        screenBinding.photoModeLayout.setOnClickListener(ArScannerButtonListener(this, 4))
        screenBinding.galleryButton.setOnClickListener(ArScannerButtonListener(this, 5))
        screenBinding.timerLayout.setOnClickListener(ArScannerButtonListener(this, 6))
        val touchBlocker = screenBinding.touchBlocker
        // Touches are blocked from the start by a visible blocker that consumes clicks, until
        // setTouchEnabled(true) is called.
        touchBlocker.visibility = View.VISIBLE
        touchBlocker.setOnClickListener(ConsumeClickListener(1))

        val sharedPrefs = Services.preferenceStore().preferences
        // Stored 1 means two seconds and 2 means ten seconds; the default 0 and any other value
        // mean OFF.
        val savedTimerOption = sharedPrefs.getInt("arCameraTimer", 0)
        currentTimerOption = if (savedTimerOption == 1) {
            TimerOption.TWO_SECONDS
        } else if (savedTimerOption == 2) {
            TimerOption.TEN_SECONDS
        } else {
            TimerOption.OFF
        }
        // From API 31 on, WRITE_EXTERNAL_STORAGE is not requested.
        val requiredPermissions = if (Build.VERSION.SDK_INT >= 31) {
            arrayOf("android.permission.CAMERA", "android.permission.RECORD_AUDIO")
        } else {
            arrayOf(
                "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO"
            )
        }
        val permissionsArray = requiredPermissions.copyOf()
        val resultCallback = PermissionResultHandler(
            this,  5
        )
        val permissionsToRequest = ArrayList<String>()
        for (permission in permissionsArray) {
            // 0 is PackageManager.PERMISSION_GRANTED, so this collects each permission not yet
            // granted.
            if (ContextCompat.checkSelfPermission(this, permission) != 0) {
                permissionsToRequest.add(permission)
            }
        }
        // The handler receives true only when every permission is already granted, together with
        // the full list, not just the missing ones.
        resultCallback.invoke(permissionsToRequest.toTypedArray().isEmpty(), permissionsArray)
        resetToPreview()
    }

    /** True when [intervalMillis] have passed since the last accepted tap (the tap is then accepted). */
    fun throttle(intervalMillis: Int): Boolean = isClickAllowed(intervalMillis)

    /** Lets the controls take touches again, or blocks them behind the touch blocker. */
    fun setTouchEnabled(enabled: Boolean) {
        binding.touchBlocker.visibility = if (enabled) View.GONE else View.VISIBLE
    }

    fun showErrorDialog(message: String) {
        DialogUtils.createAlertDialog(this, message, null, null, DismissAction(20), 28).show()
    }

    /** Shows the recording controls while a video is recorded. */
    fun updateRecordingState(recording: Boolean) {
        updateControlsVisibility(recording)
    }

    /**
     * Thirty seconds, in milliseconds.
     */
    val timeoutMillis = 30000L
    /**
     * onPause stops recording through stopVideoRecording only when this is set and captureMode is
     * VIDEO.
     */
    var videoRecorder: VideoRecorder? = null

    /**
     * Restores the still controls, deactivates the recorder if there is one, and clears
     * isRecording.
     */
    fun stopVideoRecording() {
        updateControlsVisibility(false)
        videoRecorder?.isActive = false
        isRecording = false
    }

    /**
     * Puts the screen into video mode, so updateShutterState disables the timer. It shows the
     * video-mode layout, hides the photo-mode one, and re-enables the capture button with a fresh
     * ArScannerClickListener.
     */
    fun resetToPreview() {
        isVideoMode = true
        updateShutterState()
        val screenBinding = binding
        screenBinding.photoModeLayout.visibility = View.GONE
        screenBinding.videoModeLayout.visibility = View.VISIBLE
        val shutterButton = screenBinding.captureButton
        setDrawable(shutterButton, this, 2131231182)
        shutterButton.isEnabled = true
        shutterButton.setOnClickListener(
            ArScannerClickListener(screenBinding, this, 1)
        )
    }

    /**
     * Called from onResume, so the icon matches currentTimerOption whenever the screen returns.
     */
    fun updateTimerIcon() {
        val resId = when (currentTimerOption) {
            TimerOption.OFF -> 2131231179
            TimerOption.TWO_SECONDS -> 2131231178
            TimerOption.TEN_SECONDS -> 2131231177
        }
        binding.timerIcon.setImageResource(resId)
    }

    /**
     * Ignored while a timed capture is busy. When this screen is the task root, it first starts
     * TopScreenActivity in a cleared task, so the app keeps a screen after finish; the redirect
     * extra is the literal string "null".
     */
    override fun onBackPressed() {
        if (isBusy) return
        if (isTaskRoot) {
            val intent = Intent(this, TopScreenActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                flags = flags or Intent.FLAG_ACTIVITY_CLEAR_TASK
                flags = flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("pushRedirectUrl", "null")
            }
            startActivity(intent)
        }
        finish()
    }

    /**
     * Stops a running video and pauses the scene view before the session. It detaches all placed
     * nodes and cancels a pending countdown's busy state.
     */
    override fun onPause() {
        super.onPause()
        isPaused = true

        if (captureMode == ShootMode.VIDEO && videoRecorder != null) {
            stopVideoRecording()
        }

        arSession?.let {
            binding.arSceneView.pause()
            it.pause()
        }

        val parentNode: NodeParent? = anchorNode
        if (parentNode != null) {
            // Iterates over a copy, because setParent(null) removes each child from the live
            // children list.
            val iterator = parentNode.children.toList().iterator()
            while (iterator.hasNext()) {
                val child = iterator.next()
                child.setParent(null as NodeParent?)
                child.setRenderable(null as Renderable?)
            }
        }

        // A countdown cut off by pausing leaves touches enabled, the busy flag cleared and the GIF
        // hidden.
        if (isBusy) {
            setTouchEnabled(true)
            isBusy = false
            binding.timerGifView.visibility = View.GONE
        }
    }

    /**
     * Camera permission is requested again on every resume through ArScannerActionTask.
     */
    override fun onResume() {
        super.onResume()
        isPaused = false
        updateTimerIcon()
        UiUtils.requestPermission(ArScannerActionTask(this, 3), this, "android.permission.CAMERA")
    }

    /**
     * Saved in preferences as 0, 1 or 2 through the explicit mapping in onCreate, not through
     * ordinal.
     */
    enum class TimerOption {
        OFF,
        TWO_SECONDS,
        TEN_SECONDS
    }

    companion object {
        const val UNSET_TIMER_OPTION = 0

        /**
         * Loads the drawable through ContextCompat and sets it on the view; every capture-button
         * image change in this class goes through here.
         */
        @JvmStatic
        fun setDrawable(view: ImageView, context: Context, resId: Int) {
            view.setImageDrawable(ContextCompat.getDrawable(context, resId))
        }
    }
}
