/*
 * Runs a camera screen that binds CameraX preview, analysis and capture use cases into a card
 * view, with an overlay of date digits and a countdown on top. onCreate binds the layout by hand
 * and asks for camera permission (plus storage below API 31). bindCamera is the one place use
 * cases are bound, and it does nothing until cameraProvider is set. onResume and a granted
 * permission result post it, and the lens switch calls it directly. The flash, timer and date
 * choices live in PreferenceStore or fields and are mirrored onto icons, while timerRunning blocks
 * Back and is cleared on pause.
 */
package com.elsadex.instaxsquarelink.ui.weldevikCamera

import app.ar.tools.StateMapper
import app.jalnetec.display.DateOrder
import app.binding.ActivityBinding
import app.bridge.DelegatingHandler
import app.bridge.DispatchRunnable
import app.bridge.BridgeRunnable as ViewRunnable
import app.callbacks.ActivityActionCallback
import app.camera.listeners.CameraActivityAction
import app.camera.listeners.CameraControlClickListener
import app.imageeditor.ui.AlphaTouchListener
import app.imageeditor.ui.CancelClickListener
import app.imageeditor.ui.DialogConfigurer
import app.imageeditor.ui.ImageEditorTouchListener
import app.imageeditor.ui.PrintController
import app.jalnetec.state.DialogUtils
import app.dispatch.DispatchHolder2
import partbinding.IncludedViewBinding
import app.gesture.ScaleListener
import app.prefs.PreferenceStore
import app.print.BaseScreenActivity
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import android.support.v4.media.a_2
import image.color.TriggerSource

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaActionSound
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.LifecycleCamera
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings

import java.util.Calendar
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CameraActivity : BaseScreenActivity() {
    lateinit var binding: ActivityBinding
    var paused = false
    var bitmap: Bitmap? = null
    var ready = false
    var imageCapture: ImageCapture? = null
    var cameraProvider: ProcessCameraProvider? = null
    var camera: LifecycleCamera? = null
    var previewView: PreviewView? = null
    var frontCamera = false
    lateinit var preview: Preview
    lateinit var visibleAreaWidgets: View
    var analytics: PrintController? = null
    var permissionRequested = false
    var timerRunning = false
    /**
     * Single background thread on which takePicture delivers its result. It is created on first
     * access, so onDestroy's shutdown creates it even if no photo was taken.
     */
    val cameraExecutor: Executor by lazy { Executors.newSingleThreadExecutor() }
    /**
     * Starts on the back lens each time the activity is created. The switch button toggles it and
     * bindCamera reads it when it builds the selector.
     */
    var lensFacing: Int = CameraSelector.LENS_FACING_BACK
    /**
     * Maps the stored cameraTimer value onto the range 1..3: 1 gives 2, 2 gives 3, and 0 or any
     * other value gives 1. The timer button then cycles within that same range.
     */
    var timerMode: Int =
        when (PreferenceStore.defaultInstance.preferences.getInt("cameraTimer", 0)) {
            1 -> 2
            2 -> 3
            else -> 1
        }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val rootView = layoutInflater.inflate(2131558437, null, false)
        // Every child view of the layout must exist; the first missing one fails with its resource name
        fun <T : View> requireView(id: Int): T =
            ViewBindings.findChildViewById<T>(rootView, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + rootView.resources.getResourceName(id)
                )

        // Only these five views and the card are kept in the binding.
        val cameraInOutButton = requireView<ImageView>(2131362031)
        val shutterButton = requireView<ImageView>(2131362032)
        val dateButton = requireView<ImageView>(2131362033)
        val flashButton = requireView<ImageView>(2131362051)
        val timerButton = requireView<ImageView>(2131362121)
        // These views are looked up only so that a layout lacking any of them fails at once,
        // naming the missing resource. Their references are not kept.
        requireView<ConstraintLayout>(2131362152)
        requireView<LinearLayout>(2131362145)
        requireView<TextView>(2131362147)
        requireView<ConstraintLayout>(2131362172)
        requireView<LinearLayout>(2131362259)
        requireView<TextView>(2131362445)
        val cardView = requireView<WeldevikCardView>(2131362654)
        IncludedViewBinding.bind(requireView<View>(2131363037))
        requireView<LinearLayout>(2131363049)
        requireView<TextView>(2131363050)
        requireView<LinearLayout>(2131363128)
        requireView<TextView>(2131363130)
        val printEditHelper = DispatchHolder2.bind(requireView<View>(2131363133))
        val root = rootView as RelativeLayout
        binding = ActivityBinding(
            root, cameraInOutButton, shutterButton, dateButton, flashButton,
            timerButton, cardView, printEditHelper
        )
        setContentView(root)
        setStatusBarColorRes(R.color.gray6)
        setTitleRes(R.string.weldevik_camera)

        visibleAreaWidgets =
            (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.camera_visible_area_widgets,
                null
            )
        previewView = PreviewView(this)
        (binding.printEditHelper.second as View).visibility = View.INVISIBLE

        // The preview goes into the card's image holder first and the overlay widgets second, so
        // the overlay comes later in the holder's child order.
        val cameraPreview = previewView!!
        binding.weldevikCard.imageHolder.addView(cameraPreview)
        cameraPreview.post(ViewRunnable(cameraPreview, 1))
        val weldevikCard = binding.weldevikCard
        weldevikCard.imageHolder.addView(visibleAreaWidgets)
        visibleAreaWidgets.post(DispatchRunnable(weldevikCard, visibleAreaWidgets, 5))
        setBackgroundColors()
        // COMPATIBLE makes PreviewView render through a TextureView rather than a SurfaceView.
        previewView?.implementationMode = PreviewView.ImplementationMode.COMPATIBLE

        val iconViews = arrayOf(binding.flashButton, binding.cameraInOutButton,
            binding.timerButton, binding.dateButton, binding.shutterButton)

        iconViews.forEach { view ->
            view.setOnTouchListener(AlphaTouchListener(0.3f, 1))
        }

        // A CameraSelector is fixed once bound, so flipping the lens means rebinding every use
        // case.
        binding.cameraInOutButton.setOnClickListener {
            lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                CameraSelector.LENS_FACING_FRONT
            } else {
                CameraSelector.LENS_FACING_BACK
            }

            bindCamera()
        }

        binding.flashButton.setOnClickListener {
            val currentFlash = PreferenceStore.defaultInstance.cameraFlash
            // Cycles 0 → 1 → 2 → 0, shown as auto, on and off by the icons below. The value is
            // stored at once, and takePhoto reads it at capture time.
            val newFlash = if (currentFlash == 2) 0 else currentFlash + 1
            PreferenceStore.defaultInstance.cameraFlash = newFlash
            binding.flashButton.setImageResource(
                when (newFlash) {
                    0 -> R.drawable.img_camera_auto_flash
                    1 -> R.drawable.img_camera_flash_on
                    else -> R.drawable.img_camera_flash_off
                }
            )
        }

        binding.timerButton.setOnClickListener {
            // Cycles 1 → 2 → 3 → 1, and a value above 3 also wraps to 1. Only the field changes
            // here; nothing is written back to the cameraTimer preference.
            timerMode = when {
                timerMode < 3 -> timerMode + 1
                else -> 1
            }
            updateTimerIcon()
        }

        binding.dateButton.setOnClickListener {
            // The date toggle is persisted first, then the overlay and icon are redrawn from the
            // stored value.
            PreferenceStore.defaultInstance.isCameraDateOn =
                (!PreferenceStore.defaultInstance.isCameraDateOn)
            updateDateDisplay()
        }

        // With the self-timer on, the shutter first shows the countdown (CameraControlClickListener).
        binding.shutterButton.setOnClickListener(CameraControlClickListener(this, 4))

        // CAMERA stays first in both lists, which onRequestPermissionsResult relies on because it
        // checks only grantResults[0].
        val permissions = if (Build.VERSION.SDK_INT >= 31) {
            arrayOf(
                "android.permission.CAMERA"
            )
        } else {
            arrayOf(
                "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
        }
        val deniedPermissions: MutableList<String> = ArrayList()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission)
            }
        }
        // If any permission is missing, the whole list is passed on, not only the denied entries.
        if (!deniedPermissions.toTypedArray().isEmpty()) {
            a_2.w(
                this,
                permissions,
                DialogConfigurer(6)
            )
        }
    }

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result (CAMERA) decides. An empty array, as when the request is
        // interrupted, counts as denied.
        if (grantResults.isEmpty()
            || grantResults[0] != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.CAMERA
                )
            ) {
                // Denied before: request the permissions again
                a_2.w(
                    this,
                    if (Build.VERSION.SDK_INT >= 31) {
                        arrayOf(
                            Manifest.permission.CAMERA
                        )
                    } else {
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    },
                    DialogConfigurer(6)
                )
            } else {
                // Permanently denied: show the permission dialog
                showPermissionDialog(
                    title = getString(R.string.camera_permission_title),
                    message = getString(R.string.camera_permission_message),
                    onConfirm = CameraActivityAction(this, 2)
                )
            }
        } else {
            // Binding is posted to the preview view so that it runs once the view is attached,
            // because bindCamera reads the view's display rotation.
            frontCamera =
                PreferenceStore.defaultInstance.preferences.getBoolean("cameraInOut", false)
            ready = true

            previewView?.post {
                bindCamera()
            }
        }

        // This is reached on every outcome, granted or denied.
        checkCameraPermissionAndReport()

    }

    @SuppressLint("MissingPermission")
    override fun onResume() {
        super.onResume()
        paused = false
        previewView!!.setEnabled(true)
        val permissionCheckCamera =
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        // Binding happens on every resume that has permission. Since bindCamera unbinds everything
        // first, repeated resumes do not stack use cases.
        if (permissionCheckCamera == PackageManager.PERMISSION_GRANTED) {
            frontCamera =
                PreferenceStore.defaultInstance.preferences.getBoolean("cameraInOut", false)
            ready = true
            previewView?.post {
                bindCamera()
            }
            permissionRequested = false
        } else if (permissionRequested && permissionCheckCamera != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog(
                title = getString(R.string.camera_permission_title),
                message = getString(R.string.camera_permission_message),
                onConfirm = CameraActivityAction(this, 1)
            )
        }

        // The flash and date icons are re-read from PreferenceStore on every resume instead of
        // relying on the state set in onCreate.
        updateTimerIcon()
        binding.cameraInOutButton.setImageResource(R.drawable.img_camera_in_out)
        val flashMode = PreferenceStore.defaultInstance.cameraFlash
        val flashResId = when (flashMode) {
            0 -> R.drawable.img_camera_auto_flash
            1 -> R.drawable.img_camera_flash_on
            else -> R.drawable.img_camera_flash_off
        }
        binding.flashButton.setImageResource(flashResId)
        // The date overlay is redrawn 500 ms later on the main thread, not right away.
        Handler(Looper.getMainLooper()).postDelayed({
            updateDateDisplay()
        }, 500)
    }

    override fun topClick(view: View) {
    }

    /**
     * Back is ignored while the self-timer counts down.
     */
    override fun onBackPressed() {
        if (!timerRunning) {
            super.onBackPressed()
        }
    }

    @SuppressLint("MissingPermission")
    fun bindCamera() {
        // The 768x1024 target resolution applies only to the analysis use case; preview and
        // capture are chosen by their 4:3 ratio.
        val targetResolution = Size(768, 1024)

        // The display is null while previewView is unattached, which is why callers post this
        // method to the view.
        val rotation = previewView!!.display.rotation

        // Until the provider's future has completed there is nothing to bind; its listener
        // (DispatchRunnable kind 20) sets the provider and binds then.
        val cameraProvider = cameraProvider ?: return

        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(lensFacing)
            .build()

        preview = Preview.Builder()
            .setTargetAspectRatio(AspectRatio.RATIO_4_3)
            .setTargetRotation(rotation)
            .build()

        // The capture use case is built with FLASH_MODE_AUTO, and takePhoto replaces the flash
        // mode before each shot.
        val capture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setTargetAspectRatio(AspectRatio.RATIO_4_3)
            .setTargetRotation(rotation)
            .setFlashMode(ImageCapture.FLASH_MODE_AUTO)
            .build()

        imageCapture = capture

        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(targetResolution)
            .setTargetRotation(rotation)
            .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
            .build()

        // Each bind creates a new pinch detector and replaces the preview's touch listener.
        val pinchGestureDetector = ScaleGestureDetector(this, ScaleListener(this, 1))
        previewView!!.setOnTouchListener(ImageEditorTouchListener(pinchGestureDetector, 1))
        // Any exception from unbinding, binding or the cast is logged and otherwise ignored, and
        // the surface provider is attached only after a successful bind.
        try {
            // Releasing every earlier use case first means a lens switch or a repeated resume
            // always binds onto an empty set.
            cameraProvider.unbindAll()
            camera = cameraProvider.bindToLifecycle(
                this,
                cameraSelector,
                preview,
                imageAnalysis,
                capture
            ) as LifecycleCamera
            preview.setSurfaceProvider(previewView!!.surfaceProvider)
        } catch (exc: Exception) {
            Log.e("WeldevikSquareLinkApplication", "Use case binding failed", exc)
        }
    }

    /**
     * Shows a confirm dialog whose OK button runs onConfirm through ActivityActionCallback. The
     * second callback is always CameraActivityAction kind 0.
     */
    fun showPermissionDialog(title: String, message: String, onConfirm: () -> Unit) {
        val confirmText = getString(R.string.ok)
        DialogUtils.showConfirmDialog(
            this,
            "",
            title,
            false,
            message,
            confirmText,
            ActivityActionCallback(1, onConfirm),
            CameraActivityAction(this, 0)
        )
    }

    /**
     * timerRunning is cleared before capture, so Back works again as soon as the shot is
     * requested.
     */
    fun takePhoto() {
        timerRunning = false
        // The stored flash value is used only when the bound camera reports a flash unit;
        // otherwise 2 is used, which is CameraX's FLASH_MODE_OFF. If no camera is bound yet, the
        // null chain also yields 2.
        imageCapture?.setFlashMode(
            if (camera?.cameraInfo?.hasFlashUnit() == true) {
                PreferenceStore.defaultInstance.cameraFlash
            } else {
                2
            }
        )

        // The capture result arrives on cameraExecutor's background thread, not on the main
        // thread.
        imageCapture?.takePicture(cameraExecutor, DelegatingHandler(this, 20))
        ready = true
        // The shared companion sound plays right after the capture request, not when the capture
        // completes.
        shutterSound.play(MediaActionSound.SHUTTER_CLICK)
    }

    fun updateDateDisplay() {
        val dateLayout = visibleAreaWidgets.findViewById<View>(R.id.date)
        if (PreferenceStore.defaultInstance.isCameraDateOn) {
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            val dateOrder = PreferenceStore.defaultInstance.datePreference
            // The ten views are used by position, not by what their ids say. Each branch fills
            // them from the last toward the first, so the digits end up right-aligned and unused
            // leading positions stay blank.
            val digitViews = mutableListOf<ImageView>().apply {
                add(findViewById(R.id.year1))
                add(findViewById(R.id.year2))
                add(findViewById(R.id.year3))
                add(findViewById(R.id.year4))
                add(findViewById(R.id.slash1))
                add(findViewById(R.id.month1))
                add(findViewById(R.id.month2))
                add(findViewById(R.id.slash2))
                add(findViewById(R.id.day1))
                add(findViewById(R.id.day2))
            }
            // Clearing every view first ensures no stale digit survives from an earlier, longer
            // date.
            digitViews.forEach { it.setImageBitmap(null) }
            val digitCount = digitViews.size
            fun assignDigit(view: ImageView, digit: Int) {
                setDigitImage(view, digit)
            }
            when (dateOrder) {
                DateOrder.MDY -> {
                    // Writes year, slash, day, slash, month from the right, so it reads
                    // month/day/year, and zero tens digits are skipped. For 3/5/2024, the year
                    // goes in 9..6, a slash in 5, the 5 in 4, a slash in 3 and the 3 in 2, leaving
                    // 0 and 1 blank. This branch uses img_clock_slash.
                    var pos = digitCount
                    assignDigit(digitViews[--pos], year % 10)
                    assignDigit(digitViews[--pos], (year / 10) % 10)
                    assignDigit(digitViews[--pos], (year / 100) % 10)
                    assignDigit(digitViews[--pos], (year / 1000) % 10)
                    digitViews[--pos].setImageResource(R.drawable.img_clock_slash)
                    assignDigit(digitViews[--pos], day % 10)
                    if ((day / 10) % 10 != 0) assignDigit(digitViews[--pos], (day / 10) % 10)
                    digitViews[--pos].setImageResource(R.drawable.img_clock_slash)
                    assignDigit(digitViews[--pos], month % 10)
                    if ((month / 10) % 10 != 0) assignDigit(digitViews[--pos], (month / 10) % 10)
                }
                DateOrder.YMD -> {
                    // Reads year/month/day. For 2024/12/1, the 1 goes in 9, a slash in 8, the 2
                    // and 1 in 7 and 6, a slash in 5, and 4, 2, 0, 2 in positions 4 down to 1,
                    // leaving 0 blank.
                    var pos = digitCount
                    assignDigit(digitViews[--pos], day % 10)
                    if ((day / 10) % 10 != 0) assignDigit(digitViews[--pos], (day / 10) % 10)
                    digitViews[--pos].setImageResource(R.drawable.img_number_slash)
                    assignDigit(digitViews[--pos], month % 10)
                    if ((month / 10) % 10 != 0) assignDigit(digitViews[--pos], (month / 10) % 10)
                    digitViews[--pos].setImageResource(R.drawable.img_number_slash)
                    assignDigit(digitViews[--pos], year % 10)
                    assignDigit(digitViews[--pos], (year / 10) % 10)
                    assignDigit(digitViews[--pos], (year / 100) % 10)
                    assignDigit(digitViews[--pos], (year / 1000) % 10)
                }
                else -> {
                    // Any other order reads day/month/year. For 15/3/2024, the year fills 9..6, a
                    // slash goes in 5, the 3 in 4, a slash in 3, and the 5 and 1 in 2 and 1,
                    // leaving 0 blank.
                    var pos = digitCount
                    assignDigit(digitViews[--pos], year % 10)
                    assignDigit(digitViews[--pos], (year / 10) % 10)
                    assignDigit(digitViews[--pos], (year / 100) % 10)
                    assignDigit(digitViews[--pos], (year / 1000) % 10)
                    digitViews[--pos].setImageResource(R.drawable.img_number_slash)
                    assignDigit(digitViews[--pos], month % 10)
                    if ((month / 10) % 10 != 0) assignDigit(digitViews[--pos], (month / 10) % 10)
                    digitViews[--pos].setImageResource(R.drawable.img_number_slash)
                    assignDigit(digitViews[--pos], day % 10)
                    if ((day / 10) % 10 != 0) assignDigit(digitViews[--pos], (day / 10) % 10)
                }
            }
            dateLayout.visibility = View.VISIBLE
            binding.dateButton.setImageResource(R.drawable.img_camera_date_active)
        } else {
            dateLayout.visibility = View.GONE
            binding.dateButton.setImageResource(R.drawable.img_camera_date_inactive)
        }
    }

    fun updateTimerIcon() {
        // StateMapper turns timerMode into an icon index, and any index other than 0, 1 or 2
        // throws.
        val iconResId = when (StateMapper.mapTimerMode(timerMode)) {
            0 -> R.drawable.img_camera_timer_off
            1 -> R.drawable.img_camera_timer_on
            2 -> R.drawable.img_camera_timer_max
            else -> throw NoWhenBranchMatchedException()
        }
        binding.timerButton.setImageResource(iconResId)
    }



    override fun onDestroy() {
        super.onDestroy()
        // The use cases are released first, and then the executor is shut down. shutdown still
        // lets an already queued capture callback run.
        cameraProvider?.unbindAll()
        (cameraExecutor as? ExecutorService)?.shutdown()
    }

    override fun onPause() {
        // paused is set before super.onPause, so it is already true while the superclass pauses.
        paused = true
        super.onPause()
        // A countdown in progress is abandoned: the flag is cleared and the countdown overlay is
        // hidden.
        if (timerRunning) {
            onConnectionChanged(true)
            timerRunning = false
            visibleAreaWidgets.findViewById<View>(R.id.countdown).visibility = View.GONE
        }
    }

    companion object {
        /**
         * One sound object is shared by every CameraActivity instance for as long as the class is
         * loaded.
         */
        val shutterSound = MediaActionSound()

        /**
         * A new PrintController is stored in the activity's analytics field and given the loaded
         * colour pattern. The editor is then started with the URI's string form as filePath and
         * printType 1.
         */
        fun openImageEditor(activity: CameraActivity, uri: Uri) {
            val controller = PrintController(activity)
            activity.analytics = controller
            val colorPattern = controller.loadColorPattern(TriggerSource.BUTTON_CLICK)
            activity.analytics!!.setColorPattern(
                1,
                colorPattern,
                CancelClickListener(2)
            )
            activity.onConnectionChanged(true)

            val filePath = uri.toString()
            val intent = Intent(activity, ImageEditorActivity::class.java).apply {
                putExtra("printType", 1)
                putExtra("filePath", filePath)
                putExtra("weldevikCamera", true)
                putExtra("isExtractedFromVideo", false)
                putExtra("isFromImageHistory", false)
            }
            activity.startActivity(intent)
        }

        /**
         * Values outside 0..9 leave the view unchanged. Every caller passes n % 10 of a
         * non-negative date part, so the value is always in range.
         */
        fun setDigitImage(view: ImageView, digit: Int) {
            when (digit) {
                0 -> view.setImageResource(R.drawable.img_clock_0)
                1 -> view.setImageResource(R.drawable.img_clock_1)
                2 -> view.setImageResource(R.drawable.img_clock_2)
                3 -> view.setImageResource(R.drawable.img_clock_3)
                4 -> view.setImageResource(R.drawable.img_clock_4)
                5 -> view.setImageResource(R.drawable.img_clock_5)
                6 -> view.setImageResource(R.drawable.img_clock_6)
                7 -> view.setImageResource(R.drawable.img_clock_7)
                8 -> view.setImageResource(R.drawable.img_clock_8)
                9 -> view.setImageResource(R.drawable.img_clock_9)
            }
        }
    }
}
