/*
 * Runs one of four scanner actions on demand, chosen by `kind`: request an ARCore install, start
 * or stop video recording, trigger a capture, or set up and resume the AR session. Session setup
 * checks ARCore availability before creating a `Session`, and shows a message dialog instead when
 * ARCore is missing, outdated or unsupported. On the first successful creation it configures 30
 * fps, auto focus and an augmented image database built from the data model's source image. It
 * then attaches the session to the scene view and resumes it. Flags on the activity
 * (`isInitialized`, `isProcessing`, `isCapturing`) make the configuration, the `DummyActivity`
 * launch and the toast happen once, while the resume runs on every call.
 */
package app.selvatia

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import app.jalnetec.state.DialogUtils
import app.jalnetec.state.VideoRecorder
import app.callbacks.ActivityActionCallback
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.DummyActivity
import com.google.ar.core.ArCoreApk
import com.google.ar.core.AugmentedImageDatabase
import com.google.ar.core.CameraConfig
import com.google.ar.core.CameraConfigFilter
import com.google.ar.core.Config
import com.google.ar.core.Session
import com.google.ar.core.exceptions.CameraNotAvailableException
import com.google.ar.core.exceptions.ImageInsufficientQualityException
import app.dispatch.DispatchHolder2
import app.imageeditor.ui.CancelClickListener
import java.io.File
import java.util.EnumSet

class ArScannerActionTask(
    private val activity: ArScannerActivity,
    private val kind: Int,
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> {
                try {
                    // Passing true marks the install as user-requested; the returned install
                    // status is not used.
                    ArCoreApk.getInstance().requestInstall(activity, true)
                } catch (e: Exception) {
                    // Install request failures are ignored.
                }
            }
            1 -> {
                // The same action toggles recording: a first call starts it, and a call while
                // `isRecording` is set stops it.
                if (!activity.isRecording) {
                    activity.logShootEvent(false)

                    val videoRecorder = activity.videoRecorder
                    if (videoRecorder != null) {
                        // This clears the flag on the previous recorder before the reference is
                        // replaced at the new `VideoRecorder` below.
                        videoRecorder.isFinished = false
                    }

                    activity.updateRecordingState(true)

                    // The millisecond timestamp gives each recording its own file name, for
                    // example "video_1700000000000.mp4".
                    val fileName = "video_" + System.currentTimeMillis() + ".mp4"

                    // externalCacheDir may be null, in which case the path starts with "null".
                    val externalCacheDir = activity.getExternalCacheDir()
                    val cacheDirPath = externalCacheDir?.absolutePath
                    val file = File(cacheDirPath + "/" + fileName)

                    activity.videoRecorder = VideoRecorder(activity, file)
                    activity.isRecording = true
                    activity.capturedFile = file

                    val binding = activity.binding
                    // The elapsed-time label is reset before the 1000 ms delayed task is posted on
                    // the main looper.
                    binding.tvRecordingTime.text = "00:00"

                    val recorderAfterSetup = activity.videoRecorder
                    if (recorderAfterSetup != null) {
                        recorderAfterSetup.session = DispatchHolder2(activity, 23, fileName, false)
                    }

                    Handler(Looper.getMainLooper()).postDelayed(
                        ArrowClickListener(activity, 0),
                        1000L
                    )
                } else {
                    activity.stopVideoRecording()
                }
            }
            2 -> {
                activity.onCaptureClicked()
            }
            else -> {
                initializeSession(activity)
            }
        }
    }

    private fun initializeSession(activity: ArScannerActivity) {
        // A session is created only when none exists, so later calls skip the availability check
        // and go straight to the resume step.
        if (activity.arSession == null) {
            val availability = ArCoreApk.getInstance().checkAvailability(activity)
            // A value of 1 selects the dialog whose callback runs this class with kind 0, the
            // install request. A non-empty message with a value of 0 selects the dialog that uses
            // `CancelClickListener(20)`.
            var showDialog = 0
            var arCoreMessage = ""

            when (availability) {
                ArCoreApk.Availability.SUPPORTED_INSTALLED -> {
                    activity.arSession = Session(activity)
                }
                ArCoreApk.Availability.SUPPORTED_NOT_INSTALLED -> {
                    arCoreMessage = activity.getString(R.string.ar_device_check_failure_supported_arcore_installation)
                    showDialog = 1
                }
                ArCoreApk.Availability.SUPPORTED_APK_TOO_OLD -> {
                    arCoreMessage = activity.getString(R.string.ar_device_check_success_supported_arcore_installation)
                    showDialog = 1
                }
                ArCoreApk.Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE -> {
                    arCoreMessage = activity.getString(R.string.ar_device_checking)
                }
                // While ARCore is still determining availability, `DummyActivity` is started and
                // setup stops here without any dialog.
                ArCoreApk.Availability.UNKNOWN_CHECKING -> {
                    val intent = Intent(activity, DummyActivity::class.java)
                    activity.startActivity(intent)
                    return
                }
                else -> {
                    // `checkAvailability` is called a second time here, and its enum name is
                    // appended in brackets to the message.
                    arCoreMessage = activity.getString(R.string.ar_device_checking) +
                        " [" + ArCoreApk.getInstance().checkAvailability(activity).name + "]"
                }
            }

            if (showDialog == 1) {
                val continuation = ArScannerActionTask(activity, 0)
                DialogUtils.showMessageDialog(activity, arCoreMessage, null, null, ActivityActionCallback(4, continuation), 28).show()
                return
            }

            if (arCoreMessage != "") {
                val cancel = CancelClickListener(20)
                DialogUtils.showMessageDialog(activity, arCoreMessage, null, null, ActivityActionCallback(4, cancel), 28).show()
                return
            }

            // Only the `SUPPORTED_INSTALLED` branch reaches this point, since every other branch
            // returns above. Because of that, `isInitialized` is set only when a session was just
            // created.
            val arViewContainer = activity.binding.layDeviceCheck
            arViewContainer.visibility = View.GONE
            activity.isInitialized = true
        }

        if (activity.isInitialized) {
            val session = activity.arSession
            val filter = CameraConfigFilter(session)
            // Of the configs supporting 30 fps, the first is used; if none are returned, the
            // session keeps its current camera config.
            filter.setTargetFps(EnumSet.of(CameraConfig.TargetFps.TARGET_FPS_30))

            val availableCameraConfigs = activity.arSession?.getSupportedCameraConfigs(filter)
            if (availableCameraConfigs != null && availableCameraConfigs.size > 0) {
                val selectedConfig = availableCameraConfigs.first()
                if (selectedConfig != null) {
                    activity.arSession?.setCameraConfig(selectedConfig)
                }
            }

            val config = Config(activity.arSession)
            // With `LATEST_CAMERA_IMAGE`, ARCore's `update()` returns without blocking for a new
            // camera frame.
            config.setUpdateMode(Config.UpdateMode.LATEST_CAMERA_IMAGE)
            config.setFocusMode(Config.FocusMode.AUTO)

            val augmentedImageDatabase = AugmentedImageDatabase(activity.arSession)

            val jalneTecData = activity.jalneTecDataModel
            val sourceImageUrl = jalneTecData.sourceImage
            var sourceBitmap: Bitmap? = null
            if (sourceImageUrl != null) {
                // `sourceImage` is parsed as a URI and its path is decoded. If the string is null
                // or decoding fails, no image database is attached.
                sourceBitmap = BitmapFactory.decodeFile(Uri.parse(sourceImageUrl).path)
            }

            if (sourceBitmap != null) {
                var errorMessage = ""
                var showErrorDialog = 0

                try {
                    // The last argument is ARCore's physical width in meters, so the printed image
                    // is taken to be 6.2 cm wide.
                    augmentedImageDatabase.addImage("image_name", sourceBitmap, 0.062f)
                } catch (e: ImageInsufficientQualityException) {
                    errorMessage = "Image reference does not have sufficient quality for AR Tracking."
                    showErrorDialog = 1
                } catch (e: Exception) {
                    errorMessage = "Error occurred while adding reference image to database"
                    showErrorDialog = 1
                }

                if (showErrorDialog == 1) {
                    activity.showErrorDialog(errorMessage)
                }
                // The database is attached whether or not the add succeeded; after a failure it
                // holds no image, and the error dialog has already been shown.
                config.setAugmentedImageDatabase(augmentedImageDatabase)
            }

            activity.arSession?.configure(config)

            // `isProcessing` limits the `DummyActivity` launch to once per activity instance.
            if (!activity.isProcessing) {
                val dummyIntent = Intent(activity, DummyActivity::class.java)
                activity.startActivity(dummyIntent)
                activity.isProcessing = true
            }

            // Clearing the flag means later calls with the same session do not configure it again.
            activity.isInitialized = false
            activity.binding.arSceneView.session = activity.arSession
        }

        try {
            // This runs on every call, including when the session already existed.
            activity.arSession?.resume()
            activity.binding.arSceneView.resume()
        } catch (e: CameraNotAvailableException) {
            // On a camera failure, the view is detached from the session before it is closed. The
            // session is then nulled so the next call goes through creation again.
            activity.binding.arSceneView.session = null
            activity.arSession?.close()
            activity.arSession = null
            activity.showErrorDialog("Camera not available. Please restart the app.")
        }

        if (activity.isRequestingPermission) {
            activity.placeArContent()
        }

        // The toast is shown once per activity. After 5000 ms, `ArrowClickListener` option 1 is
        // posted, and a tap runs `ArControlClickListener` option 2, which sets the bar to `GONE`.
        if (!activity.isCapturing) {
            activity.binding.layJalneTecToast.visibility = View.VISIBLE
            Handler(activity.getMainLooper()).postDelayed(ArrowClickListener(activity, 1), 5000L)
            activity.binding.layJalneTecToast.setOnClickListener(ArControlClickListener(activity, 2))
            activity.isCapturing = true
        }
    }
}
