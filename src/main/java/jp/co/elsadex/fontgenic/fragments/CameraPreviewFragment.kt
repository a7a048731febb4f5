/*
 * Runs a Camera2 preview inside a fragment, showing it on an AutoFitTextureView while two
 * ImageReaders receive YUV preview frames and JPEG stills. onResume starts a background
 * HandlerThread and opens the camera once the texture is available and CAMERA permission is
 * granted; onPause closes the camera and stops that thread. openCamera picks a camera by facing,
 * chooses near-16:9 capture and preview sizes, sizes the texture view, takes cameraOpenCloseLock
 * and opens the device with cameraStateCallback. The static onSessionConfigured then starts the
 * repeating preview request. Camera callbacks and image listeners all run on backgroundHandler,
 * and errors go to callback.
 */
package jp.co.elsadex.fontgenic.fragments

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Range
import android.util.Size
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.adapter.SectionComparator
import app.dialog.MessageDialogFragment
import app.dialog.PermissionDialogFragment
import app.texture.TextureListener
import tools.ActivityAction
import tools.ActivityRunnable
import tools.CaptureListener
import tools.ColorResultStore
import app.tools.ImageCallback as UserCallback
import java.util.Collections
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import jp.co.elsadex.fontgenic.R
import jp.co.elsadex.fontgenic.views.AutoFitTextureView
import kotlin.math.abs

/**
 * Camera Fragment
 */
class CameraPreviewFragment : Fragment() {
    /**
     * Host activity, notified through [UserCallback].
     */
    var callback: UserCallback? = null

    // sensor orientation
    var sensorOrientation = 0
    // camera preview rotation
    var previewRotation = 0
    // variable whether it uses front camera or not
    var useFrontCamera = false

    /**
     * Texture View
     */
    lateinit var textureView: AutoFitTextureView

    /**
     * A [CameraDevice] for camera preview.
     */
    var cameraDevice: CameraDevice? = null

    /**
     * A [CaptureRequest.Builder] for camera preview
     */
    lateinit var previewRequestBuilder: CaptureRequest.Builder

    /**
     * A [CameraCaptureSession] for camera preview.
     */
    var captureSession: CameraCaptureSession? = null

    /**
     * The [Size] of camera preview.
     */
    lateinit var previewSize: Size

    /**
     * the request picture size
     */
    lateinit var largest16to9size: Size

    /**
     * An additional thread for running tasks that shouldn't block the UI.
     */
    var backgroundThread: HandlerThread? = null

    /**
     * A [Handler] for running tasks in the background.
     */
    var backgroundHandler: Handler? = null

    /**
     * An [ImageReader] that receives preview frames.
     */
    var previewReader: ImageReader? = null

    /**
     * An [ImageReader] that handles still image capture.
     */
    var captureReader: ImageReader? = null

    /**
     * `true`, when at least one camera supports flash.
     */
    var flashSupported = false

    /**
     * To be set `true` in order to enable or disable Auto Focus mode.
     */
    var autoFocusEnabled = true

    /**
     * Whether the camera is being opened.
     */
    @JvmField
    var cameraOpening = false

    /**
     * A semaphore to prevent the app from exiting before closing the camera.
     */
    val cameraOpenCloseLock = Semaphore(1)

    /**
     * A [CameraDevice.StateCallback] is called when [CameraDevice] changes its
     * status.
     */
    val cameraStateCallback = ActivityAction(this, 0)

    /**
     * A [CameraCaptureSession.StateCallback] to configure session properly.
     */
    val sessionCallback = ActivityRunnable(this, 0)
    /**
     * Installed on textureView in onViewCreated and again in onResume when the surface is not yet
     * available.
     */
    val surfaceTextureListener = TextureListener(this, 1)
    /**
     * Set as previewReader's listener in openCamera, so it runs on backgroundHandler for each YUV
     * preview frame.
     */
    val previewImageListener = ColorResultStore(this, 0)
    /**
     * Passed with the repeating preview request in onSessionConfigured; takePicture's single
     * capture passes no callback.
     */
    val captureCallback = CaptureListener(this, 0)
    /**
     * Set as captureReader's listener, receiving the JPEG produced by takePicture.
     */
    val captureImageListener = ColorResultStore(this, 1)

    /**
     * REQUEST_CAMERA_PERMISSION is the request code shared by openCamera's permission requests and
     * onRequestPermissionsResult.
     */
    companion object {
        private const val REQUEST_CAMERA_PERMISSION = 1

        /**
         * Conversion from screen rotation to JPEG orientation.
         */
        val ORIENTATIONS = SparseIntArray()

        // Fills ORIENTATIONS once, when the companion object is first used.
        init {
            // ROTATION_0 gives 90, and each further quarter turn of the screen subtracts 90 modulo
            // 360, so ROTATION_180 gives 270 and ROTATION_270 gives 180.
            ORIENTATIONS.append(Surface.ROTATION_0, 90)
            ORIENTATIONS.append(Surface.ROTATION_90, 0)
            ORIENTATIONS.append(Surface.ROTATION_180, 270)
            ORIENTATIONS.append(Surface.ROTATION_270, 180)
        }

        /**
         * Starts the repeating preview request on the configured session.
         */
        @JvmStatic
        fun onSessionConfigured(fragment: CameraPreviewFragment, g: CameraCaptureSession) {
            // previewRequestBuilder must already be initialized here, or reading it throws
            // UninitializedPropertyAccessException.
            fragment.captureSession = g

            // Auto focus should be continuous for camera preview.
            fragment.previewRequestBuilder.set(
                CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
            )
            // Equal lower and upper bounds ask auto-exposure to hold exactly 30 fps instead of
            // varying within a range.
            var range = Range(30, 30)
            fragment.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range)

            // Finally, we start displaying the camera preview.
            try {
                // Any failure to start the repeating request is handed to callback.onException
                // rather than thrown to the session callback.
                fragment.captureSession?.setRepeatingRequest(
                    fragment.previewRequestBuilder.build(), fragment.captureCallback, fragment.backgroundHandler
                )
            } catch (e: Exception) {
                (fragment.callback as UserCallback?)?.onException(e)
            }
        }

    }

    /**
     * Inflates without attaching to container; the fragment manager adds the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_camera_preview, container, false)
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        // textureView is lateinit and set only here, so onResume relies on onViewCreated having
        // run first.
        textureView = view.findViewById(R.id.texture)
        textureView.surfaceTextureListener = surfaceTextureListener
    }

    override fun onResume() {
        super.onResume()
        startBackgroundThread()
        // When the surface already exists, the listener gets no new availability event, so the
        // camera is opened directly here.
        if (textureView.isAvailable) {
            try {
                // This NullPointerException and any exception from openCamera are caught below and
                // only logged.
                val activity = activity ?: throw NullPointerException(
                    "null cannot be cast to non-null type androidx.fragment.app.FragmentActivity"
                )
                val permission = ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.CAMERA
                )
                // Unlike openCamera, this path never asks for permission; without it, nothing is
                // opened here.
                if (!cameraOpening && permission == PackageManager.PERMISSION_GRANTED) {
                    openCamera()
                }
            } catch (e: Exception) {
                Log.i(
                    "CameraPreviewFragment", "onResume: Fontgenic CameraPreviewFragment exception " + e.message
                )
            }
        } else {
            // Re-installing the listener lets the camera open once the texture's surface becomes
            // available.
            textureView.surfaceTextureListener = surfaceTextureListener
        }
    }

    /**
     * The camera objects are closed before the handler thread their callbacks and listeners run on
     * is stopped.
     */
    override fun onPause() {
        closeCamera()
        stopBackgroundThread()
        super.onPause()
    }

    /**
     * Closes the current [CameraDevice].
     */
    fun closeCamera() {
        try {
            // Blocks while openCamera holds the permit it takes just before calling
            // CameraManager.openCamera.
            cameraOpenCloseLock.acquire()
            // Closing order is session, device, then readers. The nulls let takePicture return
            // early and let a later openCamera create fresh readers.
            if (null != captureSession) {
                captureSession?.close()
                captureSession = null
            }
            if (null != cameraDevice) {
                cameraDevice?.close()
                cameraDevice = null
            }
            if (null != previewReader) {
                previewReader?.close()
                previewReader = null
            }
            if (null != captureReader) {
                captureReader?.close()
                captureReader = null
            }
        } catch (e: InterruptedException) {
            (callback as UserCallback?)?.onText("Interrupted while trying to lock camera closing.")
            // The callback is notified first, then the interruption is rethrown unchecked; the
            // finally block still releases the permit.
            throw RuntimeException("Interrupted while trying to lock camera closing.", e)
        } finally {
            cameraOpenCloseLock.release()
        }
    }

    /**
     * Starts a background thread and its [Handler].
     */
    private fun startBackgroundThread() {
        // A new thread is made on every onResume; its handler runs camera callbacks and both
        // ImageReader listeners.
        val b = HandlerThread("CameraBackground")
        b.start()
        backgroundThread = b
        backgroundHandler = Handler(b.looper)
    }

    /**
     * Stops the background thread and its [Handler].
     */
    private fun stopBackgroundThread() {
        // quitSafely lets already queued messages finish, and join waits for the thread to end.
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
            backgroundThread = null
            backgroundHandler = null
        } catch (e: InterruptedException) {
            // On interruption the old thread and handler references are kept.
            Log.e("CameraPreviewFragment", e.toString())
        }
    }

    /**
     * Finds the id of the camera facing the requested direction.
     */
    fun findCameraId(manager: CameraManager): String? {
        // Returns the first camera in cameraIdList whose facing matches useFrontCamera, or null if
        // none does.
        for (cameraId in manager.cameraIdList) {
            val characteristics = manager.getCameraCharacteristics(cameraId)
            // Cameras that report no facing are skipped, and an external-facing camera never
            // matches either branch.
            val facing = characteristics.get(CameraCharacteristics.LENS_FACING) ?: continue
            if (useFrontCamera) {
                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    return cameraId
                }
            } else {
                if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                    return cameraId
                }
            }
        }
        return null
    }

    /**
     * Open Camera.
     */
    fun openCamera() {
        // Thrown outside the try below, so it reaches the caller; onResume logs it, while
        // onRequestPermissionsResult does not catch it.
        val activity = activity ?: throw NullPointerException(
            "null cannot be cast to non-null type androidx.fragment.app.FragmentActivity"
        )
        if (ContextCompat.checkSelfPermission(
                activity, Manifest.permission.CAMERA
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Without permission, the method either shows the rationale dialog or requests
            // permission directly, then returns without opening; the outcome arrives in
            // onRequestPermissionsResult.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                val message = getString(R.string.request_camera_permission)
                val dialog = PermissionDialogFragment()
                val bundle = Bundle()
                bundle.putString("", message)
                // The permission and request code are stored in PermissionDialogFragment's static
                // fields, not in the bundle.
                PermissionDialogFragment.permission = Manifest.permission.CAMERA
                PermissionDialogFragment.requestCode = REQUEST_CAMERA_PERMISSION
                dialog.arguments = bundle
                dialog.show(childFragmentManager, "dialog")
            } else {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA
                    ), REQUEST_CAMERA_PERMISSION
                )
            }
            return
        }
        // Every early return and catch below resets cameraOpening, so onResume can try again.
        cameraOpening = true
        val manager = (getActivity()?.getSystemService(
            Context.CAMERA_SERVICE
        ) ?: throw NullPointerException(
            "null cannot be cast to non-null type android.hardware.camera2.CameraManager"
        )) as CameraManager
        try {
            // No camera with the wanted facing means the method returns quietly, with no callback.
            val cameraId = findCameraId(manager) ?: run {
                cameraOpening = false
                return
            }
            val characteristics = manager.getCameraCharacteristics(cameraId)
            val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            if (null == map) {
                cameraOpening = false
                return
            }
            // A null SENSOR_ORIENTATION throws here and is reported by the NullPointerException
            // catch below.
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!
            val sizeList = map.getOutputSizes(ImageFormat.JPEG)
            val sizeFilterList: MutableList<Size> = ArrayList()
            for (size in sizeList) {
                // Keeps JPEG sizes within 1920x1088 whose ratio is within 0.02 of 16:9. For
                // example, 1920x1080 has a difference of 0 and 1920x1088 has about 0.013, so both
                // pass, while 1440x1080 (1.333) fails.
                if (size.width <= 1920 && size.height <= 1088 && abs(1.7777777777777777 - size.width.toDouble() / size.height) < 0.02) {
                    sizeFilterList.add(size)
                }
            }
            // With no usable capture size, the host gets onComplete and nothing is opened.
            if (sizeFilterList.isEmpty()) {
                cameraOpening = false
                (callback as UserCallback?)?.onComplete()
                return
            }
            // For still image captures, we use the largest available size.
            largest16to9size = Collections.max(sizeFilterList, SectionComparator(6))
            // largest16to9size is whichever filtered size SectionComparator(6) ranks highest.
            val captureWidth = largest16to9size.width
            val captureHeight = largest16to9size.height

            // Capture Reader
            captureReader = ImageReader.newInstance(captureWidth, captureHeight, ImageFormat.JPEG, 1)
            // maxImages was 1, so each JPEG must be closed by the listener before another can be
            // acquired.
            captureReader?.setOnImageAvailableListener(captureImageListener, backgroundHandler)
            val previewRawList = map.getOutputSizes(SurfaceTexture::class.java)
            var previewFilterList: MutableList<Size> = ArrayList()
            for (size in previewRawList) {
                // Here the ratio must equal 16:9 exactly and lie between 960x540 and 1920x1080.
                // For example, 1280x720 passes, while 1920x1088 fails on height and on ratio.
                if (size.width <= 1920 && size.height <= 1080 && size.width >= 960 && size.height >= 540 && size.width.toDouble() / size.height == 1.7777777777777777) {
                    previewFilterList.add(size)
                }
            }
            if (previewFilterList.isEmpty()) {
                cameraOpening = false
                (callback as UserCallback?)?.onComplete()
                return
            }
            // For previewing and size measurements, we use the smallest available size.
            previewSize = Collections.min(previewFilterList, SectionComparator(6))
            // Preview Size
            val previewWidth = previewSize.width
            val previewHeight = previewSize.height
            // The YUV preview reader matches the preview size chosen by SectionComparator(6) via
            // Collections.min.
            previewReader = ImageReader.newInstance(previewWidth, previewHeight, ImageFormat.YUV_420_888, 1)
            previewReader?.setOnImageAvailableListener(previewImageListener, backgroundHandler)

            // We set Preview SurfaceTexture size
            val width: Int = previewSize.height
            // Width and height are swapped, so a 1280x720 preview gives the view a 720:1280 ratio.
            val height: Int = previewSize.width
            if (width < 0 || height < 0) {
                throw IllegalArgumentException("Size cannot be negative.")
            }
            // Setting both ratio fields and requesting layout lets AutoFitTextureView resize to
            // the preview's shape.
            textureView.ratioWidth = width
            textureView.ratioHeight = height
            textureView.requestLayout()
            // A timeout throws RuntimeException, which neither catch below handles, so it leaves
            // openCamera while the readers just created stay open.
            if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                cameraOpening = false
                throw RuntimeException("Time out waiting to lock camera opening.")
            }
            // The permit taken above is held when this call is made; cameraStateCallback receives
            // the device's state changes on backgroundHandler.
            manager.openCamera(cameraId, cameraStateCallback, backgroundHandler)
        } catch (e: CameraAccessException) {
            // Access errors go to callback.onException.
            cameraOpening = false
            (callback as UserCallback?)?.onException(e)
        } catch (e: NullPointerException) {
            // Any NullPointerException inside the try, such as the SENSOR_ORIENTATION one, is
            // reported as this fixed text.
            cameraOpening = false
            (callback as UserCallback?)?.onText("This device doesn't support Camera2 API.")
        }
    }

    /**
     * Initiate a still image capture.
     */
    fun takePicture() {
        // With no open device, the call does nothing.
        val device: CameraDevice = cameraDevice ?: return
        val captureBuilder: CaptureRequest.Builder =
            device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
        // A null captureReader makes the non-null assertion throw NullPointerException.
        captureBuilder.addTarget(captureReader?.surface!!)
        // Capture targets only captureReader, so the JPEG reaches captureImageListener; a null
        // session skips the capture silently.
        captureSession?.capture(captureBuilder.build(), null, backgroundHandler)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Empty grantResults, as from a cancelled request, count as a denial.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // While the rationale can still be shown, openCamera is called again, which finds
                // the permission missing and shows PermissionDialogFragment.
                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CAMERA)) {
                    openCamera()
                } else {
                    // When the rationale can no longer be shown, only a message dialog is shown
                    // and no new request is made.
                    val message = getString(R.string.request_camera_permission)
                    val dialog = MessageDialogFragment()
                    val bundle = Bundle()
                    bundle.putString("message", message)
                    dialog.arguments = bundle
                    dialog.show(childFragmentManager, "dialog")
                }
            } else {
                // Permission granted, so the camera is opened right away.
                openCamera()
            }
        } else {
            // Other request codes are passed to the base Fragment implementation.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
