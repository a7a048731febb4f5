/*
 * Runs one of several result handlers, chosen by `kind`, each cast to its own types from the three
 * constructor values and the `invoke` argument. The results handled are: a collage image update, a
 * QR bitmap, a printer status, firmware update completion, a chosen decoration type, a
 * gallery-save permission result, AR upload URLs, a loaded `ViewRenderable` and an alert dialog
 * builder. Most results are handed on to a runnable or callback, and several are posted to the
 * main thread. Every branch returns `Unit` except the renderable branch, which returns the
 * renderable it was given. Each branch casts with `as`, so constructor values that do not match
 * the kind throw `ClassCastException` when `invoke` runs.
 */
package app.collage

import analytics.AnalyticsEvent
import app.settings.AppHelper
import analytics.WeldevikAnalytics
import analytics.properties.EventProperties as EventParams
import analytics.tracking.AnalyticsTracker
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import app.animation.AnimationHelper
import app.ar.tools.DispatchTask
import app.selvatia.ArSceneCallback
import app.selvatia.ArSceneHolder
import app.jalnetec.state.DialogActionDismissListener
import app.jalnetec.state.FilterMode
import app.bluetooth.WeldevikCommandSender
import app.bluetooth.PrinterStatus
import app.bridge.BridgeRunnable
import app.core.UploadStream
import app.crop.DispatchAction
import app.crop.DispatchRunnable
import decoration.DecorationType
import app.dispatch.DispatchHolder2
import app.dispatch.FilterListener
import app.callelix.ConnectionStateEvent
import app.weldevik.WeldevikError
import app.imageeditor.ui.ActionCallbackDispatcher
import app.imageeditor.ui.PrintCallbacks as ApiClient
import app.imageeditor.ui.CancelClickListener
import app.imageeditor.ui.MultiActionTask
import app.logging.Logger2
import app.model.PrintShareInfo
import app.prefs.PreferenceStore
import app.jalnetec.display.PrintContentType
import app.simpleprint.SimplePrintFragment
import io.reactivex.disposables.Disposable
import app.sorting.TaskRunnable
import core.AppContext
import bratalix.network.UploadCallback
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.api.requestmodel.UpdateBrataLixRequestModel
import com.elsadex.instaxsquarelink.api.responsemodel.BrataLixUrlsDataModel
import com.elsadex.instaxsquarelink.model.JalneTecDataModel
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.print_history.PreviewSaveToGalleryActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import com.google.ar.core.Pose
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.ViewRenderable
import imagepicker.ui.ImagePickerConfiguration
import java.io.File

/**
 * What `first`, `second` and `third` hold depends on `kind`, so the same constructor shape builds
 * every handler.
 */
class CallbackHandler(
    private val first: Any?,
    private val kind: Int,
    private val second: Any?,
    private val third: Any?,
) : (Any?) -> Any {

    /**
     * Any `kind` other than 0 to 7 falls to the dialog branch, so an unknown kind ends in that
     * branch's casts rather than in a missing-case error.
     */
    override fun invoke(param: Any?): Any {
        return when (kind) {

            // Collage image updated → apply it on the UI thread
            0 -> {
                val updatedUri = param as Uri

                val fragment = first as CollagePrintFragment

                val activity = fragment.activity
                // A fragment with no attached activity drops the update without any report.
                if (activity != null) {
                    val filterMode = second as FilterMode
                    activity.runOnUiThread(TaskRunnable(fragment, updatedUri, filterMode, third, 1))
                }
                Unit
            }

            // QR code generated → show in preview
            1 -> {
                val qrCodeBitmap = param as Bitmap
                val updatePrintDataModel = second as ApiClient
                val printShareInfo = third as PrintShareInfo

                // The action is built now but run only through the delayed post below, after the
                // QR image has been set.
                val updating = DispatchAction(updatePrintDataModel, printShareInfo, 3)

                val printFragment = (first as ImageEditorActivity).printFragment
                // The image is set only for a `SimplePrintFragment`, and the safe calls skip it
                // when the QR holder or its image view is missing; the delayed action is posted in
                // every case.
                if (printFragment is SimplePrintFragment) {
                    printFragment.weldevikCardView.qrCodeViewHolder
                        ?.findViewById<ImageView>(R.id.qrCode)
                        ?.setImageBitmap(qrCodeBitmap)
                }

                // `updating` runs on the main looper 500 ms after this point, whatever the
                // fragment type was.
                Handler(Looper.getMainLooper()).postDelayed(BridgeRunnable(updating, 7), 500L)
                Unit
            }

            // Print history saved → handle the printer status
            2 -> {
                // The error type may be null; it is passed to the activity's connection-error
                // handling unchanged, together with the printer status.
                val callback = CancelClickListener(1)
                val printerStatus = second as PrinterStatus
                val errorType = third as WeldevikError?
                (first as ImageEditorActivity).handleConnectionError(printerStatus, errorType, callback)
                Unit
            }

            // Firmware update complete → close dialog
            3 -> {
                val updateEvent = param as ConnectionStateEvent
                Logger2.log("Firmware update completed")

                // The logged "before" value reads -1 when the key was never written, the same
                // value the reset below stores.
                val sharedPref =
                    PreferenceStore.defaultInstance.preferences
                Logger2.log(
                    "Firmware program number before update : ${sharedPref.getInt(
                        "fwUpdatedProgramNumber",
                        -1,
                    )} "
                )
                Logger2.log("Firmware program number after update : ${updateEvent.programNumber} ")
                val editor = PreferenceStore.defaultInstance.preferences.edit()
                // `apply` writes asynchronously, so the reset is not yet on disk when this branch
                // returns.
                editor.putInt("fwUpdatedProgramNumber", -1).apply()

                // stateRef is the screen's property keeping the subscription. A null
                // subscription is skipped.
                val subscription =
                    ((first as FilterListener).stateRef as kotlin.reflect.KProperty0<*>).get() as Disposable?
                subscription?.dispose()
                // The dialog and activity come from `third` and `second`, the reverse of the order
                // in which the runnable takes them.
                val dialog = third as Dialog
                val activity = second as Activity
                activity.runOnUiThread(DispatchRunnable(dialog, 10, activity, updateEvent))

                val settings = AppHelper.getLoaderInstance()
                // `fwVersion` is null when no device info is held, and the null is then stored
                // under "fw_version" in both analytics paths.
                val fwVersion = WeldevikCommandSender.instance.deviceInfo?.fwRevision
                val analyticsEvent = AnalyticsEvent.FIRMWARE_UPDATE
                // The bundle event is sent only when analytics is enabled, while the tracker call
                // below runs either way.
                if (settings.isAnalyticsEnabled) {
                    val bundle = Bundle()
                    bundle.putString("fw_version", fwVersion)
                    WeldevikAnalytics.getInstance().logEvent(analyticsEvent, bundle)
                }
                val params = EventParams()
                params.put(fwVersion, "fw_version")
                AnalyticsTracker.getInstance().trackEvent(analyticsEvent, params)
                Unit
            }

            // 3D model selected → pick a reference image
            4 -> {
                val selectType = param as DecorationType

                val act = first as TopScreenActivity
                // The toast is shown before the animation whose task carries the picker
                // configuration, content type and chosen decoration type.
                Toast.makeText(act, "Select reference image", Toast.LENGTH_SHORT).show()

                val configuration = second as ImagePickerConfiguration
                val contentType = third as PrintContentType
                AnimationHelper.startAnimation(act, MultiActionTask(act, configuration, contentType, selectType, 1))
                Unit
            }

            // Save to gallery → copy the file into the album
            5 -> {
                // `param` is the permission result; `false` reports failure at once without
                // touching any file.
                val granted = param as Boolean

                val isSuccessAction = third as ActionCallbackDispatcher
                if (granted) {
                    val holder = first as DispatchHolder2
                    // The target is the public Pictures folder plus "SQUARE Link/" plus the file
                    // name from `second`, for example ".../Pictures/SQUARE Link/img.jpg".
                    val saveLocation =
                        Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES,
                        ).absolutePath + "/SQUARE Link/" + (second as String)

                    val savedFile = File(saveLocation)

                    // Copy from temp path to Square Link album
                    val actThis = holder.first as PreviewSaveToGalleryActivity
                    val fromLocationPath: String = holder.second as String
                    var savedFilePath: String? = null
                    try {
                        // With overwrite `false`, an existing target file makes `copyTo` throw,
                        // and the catch below turns that into a failure report; Kotlin's `copyTo`
                        // creates missing parent folders itself.
                        File(fromLocationPath).copyTo(savedFile, false, 8192)

                        // Scanning the new path adds the copied file to the media store, so it
                        // shows up in gallery apps; mime types and the completion callback are
                        // left null.
                        MediaScannerConnection.scanFile(
                            actThis,
                            arrayOf(savedFile.absolutePath),
                            null,
                            null,
                        )

                        savedFilePath = savedFile.absolutePath
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // `true` is reported only when both the copy and the scan request finished
                    // without throwing.
                    if (savedFilePath != null) {
                        isSuccessAction.invoke(true)
                    } else {
                        isSuccessAction.invoke(false)
                    }
                } else {
                    isSuccessAction.invoke(false)
                }
                Unit
            }

            // AR upload URLs received → upload the pending images
            6 -> {
                val model = param as BrataLixUrlsDataModel

                val urlsDataModel = first as UpdateBrataLixRequestModel

                val uploadStream = second as UploadStream
                val action = third as DispatchAction
                // The reference image is uploaded first; the AR-type image is sent only after
                // `isRefImageUploaded` is set.
                if (urlsDataModel.isRefImageUploaded) {
                    // When the AR-type image is already uploaded or the stream is closed, no
                    // upload starts and `action` runs directly.
                    if (!urlsDataModel.isARTypeImageUploaded && !uploadStream.isClosed()) {

                        uploadStream.requestBatch(50)

                        UploadStream.launchUpload(
                            50,
                            8,
                            uploadStream,
                            UploadCallback(action, 0),
                            model.arTypeImageUploadUrl,
                            urlsDataModel.arTypeImageSavedPath,
                        )
                    } else {
                        action.invoke()
                    }
                } else {
                    // The `MultiActionTask` callback keeps the stream, request model, action and
                    // URL model, so the work that follows the reference upload has all of them.
                    UploadStream.launchUpload(
                        0,
                        12,
                        uploadStream,
                        MultiActionTask(
                            uploadStream,
                            urlsDataModel,
                            action,
                            model,
                            2,
                        ),
                        model.refImageUploadUrl,
                        urlsDataModel.refImageSavedPath,
                    )
                }
                Unit
            }

            // Renderable loaded → place the node and configure its text
            7 -> {
                val renderable = param as ViewRenderable
                // The new node hangs from the scene's anchor node, so the position and rotation
                // below are relative to the tracked image.
                val selectedImage = Node()

                val activityHold = second as ArSceneHolder
                selectedImage.setParent(
                    activityHold.anchorNode,
                )

                val arImageNode = first as JalneTecDataModel
                val image = activityHold.image
                // Shifts are fractions of the tracked image's size: an `extentX` of 0.2 and a
                // `shiftInXAxis` of 0.5 give x = 0.1. The image lies in its local X-Z plane, so
                // the vertical shift scales `extentZ` and y stays 0.
                val x = image.extentX * arImageNode.shiftInXAxis
                val y = 0.0f
                val z = image.extentZ * arImageNode.shiftInYAxis
                val pose = Pose.makeTranslation(x, y, z)
                selectedImage.setLocalPosition(
                    Vector3(
                        pose.tx(),
                        pose.ty(),
                        pose.tz(),
                    ),
                )
                // Euler angles are in degrees: -90 about X lays the upright view flat on the image
                // plane, and the negated angle about Y turns it by the model's rotation.
                val localRotation: Quaternion = Quaternion.eulerAngles(Vector3(-90f, -arImageNode.rotationAngle, 0f))
                selectedImage.setLocalRotation(
                    localRotation,
                )

                selectedImage.renderable = renderable

                val contentFrame = renderable.view
                    .findViewById<ConstraintLayout>(R.id.contentFrame)
                // The `!!` throws when the inflated layout has no `contentFrame`; the content
                // callback gets the frame before any text styling is applied.
                activityHold.contentCallback.invoke(contentFrame!!)

                val textView = renderable.view.findViewById<AppCompatTextView>(R.id.textView)

                // The posted task runs later on the UI thread, after the text, font, colour and
                // gravity set below are already in place.
                contentFrame.post(DispatchTask(renderable, activityHold, arImageNode))

                textView.text = arImageNode.textContent

                val fontId = AppContext.getFontResId(arImageNode.textFont).toInt()
                textView.setTypeface(ResourcesCompat.getFont(activityHold.activity, fontId))

                // `Color.parseColor` throws `IllegalArgumentException` for a colour string it
                // cannot parse, which aborts the rest of this branch.
                textView.setTextColor(Color.parseColor(arImageNode.textColor))

                // Alignment codes 0, 1 and 2 map to left, centre and right; any other code keeps
                // the gravity from the layout.
                if (arImageNode.textAlignmentType == 0) {
                    textView.setGravity(Gravity.LEFT or Gravity.CENTER_VERTICAL)
                } else if (arImageNode.textAlignmentType == 1) {
                    textView.setGravity(Gravity.CENTER)
                } else if (arImageNode.textAlignmentType == 2) {
                    textView.setGravity(Gravity.RIGHT or Gravity.CENTER_VERTICAL)
                }

                textView.requestLayout()
                // Animation types 1 to 4 each start their own effect; any other value leaves the
                // text static.
                when (arImageNode.animationType) {
                    1 -> {
                        activityHold.animateView(textView)
                    }

                    2 -> {
                        AnimationHelper.startAnimationWithCallback(
                            CancelClickListener(activityHold, 21),
                            textView,
                            null,
                            false,
                        )
                    }

                    3 -> {
                        AppContext.animateWithCallback(
                            CancelClickListener(activityHold, 22),
                            textView,
                            null,
                            false,
                        )
                    }

                    4 -> {
                        // Type 4 empties the text before passing the view to the callback from
                        // `third`.
                        textView.setText("")
                        (third as ArSceneCallback).invoke(textView)
                    }
                }

                // This task runs 100 ms after setup, on the main looper.
                Handler(Looper.getMainLooper()).postDelayed(
                    TaskRunnable(arImageNode, activityHold, renderable, textView, 15),
                    100L,
                )

                // The renderable is returned, so the caller gets back the same object it passed
                // in.
                renderable
            }

            // Alert dialog → show error message
            else -> {
                // The title is cleared, and the message is built from the printer status and error
                // type in `first` and `second`.
                val dialogBuilder = param as AlertDialog.Builder
                dialogBuilder.setTitle("")
                val context = dialogBuilder.context
                val printerStatus = first as PrinterStatus
                val errorType = second as WeldevikError?
                dialogBuilder.setMessage(AppContext.errorMessage(context, printerStatus, errorType))
                dialogBuilder.setCancelable(true)
                // The dismiss callback from `third` is optional, and a null one is passed to the
                // listener unchanged.
                @Suppress("UNCHECKED_CAST")
                val onDismiss = third as (() -> Unit)?
                dialogBuilder.setOnDismissListener(DialogActionDismissListener(1, onDismiss))
                Unit
            }
        }
    }
}
