/*
 * A single Runnable that picks one of many unrelated deferred actions by an integer kind: loading
 * a thumbnail, applying collage and print filters, submitting camera capture configurations into a
 * future, starting a firmware update with progress dialogs, placing AR text, forwarding camera and
 * media callbacks, and restoring a text overlay's placement. The four untyped slots target, first,
 * second and third carry each action's arguments. Each branch casts these slots to the types it
 * expects, so a caller must fill them in the order that branch reads them. A mismatched slot shows
 * up only when run() executes, as a ClassCastException on whatever thread runs it.
 */
package app.sorting

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorMatrix
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.RalneLioDataModel
import com.elsadex.instaxsquarelink.model.ARTextPrintInfoModel
import com.elsadex.instaxsquarelink.model.JalneTecDataModel
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.ar.sceneform.rendering.FixedWidthViewSizer
import com.google.ar.sceneform.rendering.ViewRenderable
import com.dordato.texteditor.texteditor.components.AutoResizeTextView
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import app.collage.CollagePrintFragment
import app.collage.CollageCallback
import app.collage.TemplateEditFragment
import app.imageeditor.ui.ImageEditorTask
import app.ralnelio.AddTextOverlayTask
import app.databinding.ArEditBinding as TextAndColorScreenLayoutBinding
import app.device.connection.FirmwareUpdateCallback
import app.device.connection.CancelDialogAction
import app.device.link.ConnectionListener
import app.device.link.ConnectionStep
import app.device.task.ConnectionTask
import app.device.update.FirmwareUpdateHolder
import app.jalnetec.state.FilterMode
import app.jalnetec.state.DialogUtils
import app.simpleprint.SimplePrintFragment
import app.ar.runner.ActivityRunner
import app.dispatch.FilterListener
import app.editor.ui.TextOverlayManager
import app.selvatia.ArSceneHolder
import app.camera.capture.CaptureCallbackWrapper
import app.camera.control.ConfigSubmitter
import app.camera.core.CaptureRequestConfig
import androidx.camera.core.SurfaceRequest
import app.camera.session.SessionConfigSubmitter
import core.AppContext as FontUtils
import app.util.MathUtils

/**
 * The slots are immutable vals fixed at construction; taskType values 0 to 15 each have their own
 * branch, and any other value falls through to the else branch.
 */
class TaskRunnable(val target: Any?, val first: Any?, val second: Any?, val third: Any?, val taskType: Int) : Runnable {

    // Task 6: shows the update progress dialog with "currentVersion >>> newVersion".
    constructor(boxView: FilterListener, activity: Activity, currentVersion: String, newVersion: String) :
        this(boxView, activity, newVersion, currentVersion, 6)

    override fun run() {
        val thirdArg = third
        val secondArg = second
        val firstArg = first
        val targetArg = target
        when (taskType) {
            0 -> {
                val destinationView = targetArg as ImageView
                val imageLoader = firstArg as ImageLoader
                val context = secondArg as Context
                // A null id fails at the !! and a non-numeric id fails in toLong; the inner catch
                // turns both into a null bitmap.
                val customThumbnailId = thirdArg as String?
                try {
                    var bitmap: Bitmap?
                    try {
                        // MICRO_KIND asks the media store for its smallest thumbnail; the null
                        // options argument leaves decoding at its defaults.
                        bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                            context.contentResolver, customThumbnailId!!.toLong(), MediaStore.Images.Thumbnails.MICRO_KIND, null
                        )
                    } catch (e: Exception) {
                        bitmap = null
                    }
                    // A null bitmap clears whatever image the view showed before.
                    destinationView.setImageBitmap(bitmap)
                } catch (e: Exception) {
                    // This catch guards only the thumbnail and setImageBitmap steps, so a failed
                    // cast above still escapes run().
                    e.printStackTrace()
                }
            }

            1 -> {
                val fragment = targetArg as CollagePrintFragment
                // Keep-screen-on is turned off before the filter work, whichever of the two paths
                // runs.
                fragment.setKeepScreenOn(false)
                val imageStates = fragment.imageStates

                @Suppress("UNCHECKED_CAST")
                val onFilterApplied = thirdArg as (() -> Unit)?
                val uri = firstArg as Uri?

                if (uri != null) {
                    // The !! throws if no image view is selected, while the ?. skips the write
                    // when the map has no state for that view.
                    imageStates[fragment.selectedImageView!!]?.filterType = secondArg as FilterMode
                    fragment.selectedImageView?.loadImage(uri, false)
                    val selectedImageView = fragment.selectedImageView
                    fragment.selectedImageView = selectedImageView
                    fragment.listener?.let {
                        // The old filter is cleared before the activity's colour matrix is
                        // applied; the cast throws if the listener is not an ImageEditorActivity.
                        selectedImageView?.setFilter(null)
                        fragment.selectedImageView?.setColours((it as ImageEditorActivity).getImageColorMatrix())
                        // On this path the callback fires only when listener is set. In the else
                        // branch it always fires. Both throw if the callback is null.
                        onFilterApplied!!.invoke()
                    }
                } else {
                    fragment.listener?.let {
                        // With no new uri, the filter type already stored for the selected view is
                        // reapplied; this throws if that view has no state entry.
                        val filterType = imageStates[fragment.selectedImageView]!!.filterType
                        (it as ImageEditorActivity).applyFilter(filterType)
                    }
                    onFilterApplied!!.invoke()
                }
            }

            2 -> {
                @Suppress("UNCHECKED_CAST")
                val urisToDisplay = firstArg as ArrayList<Pair<Any?, Any?>>
                // The same Ref.IntRef instance is handed on, so any change loadImageAt makes to it
                // is visible to every holder of that reference.
                val sharedRef = secondArg as Ref.IntRef
                val collageCallback = thirdArg as CollageCallback
                CollagePrintFragment.loadImageAt(targetArg as CollagePrintFragment, urisToDisplay, sharedRef, collageCallback)
            }

            // Forwards the filter mode, colour matrix and editor task to the template fragment
            // unchanged.
            @Suppress("UNCHECKED_CAST")
            3 -> (targetArg as TemplateEditFragment).applyFilter(firstArg as FilterMode, secondArg as ColorMatrix, thirdArg as ImageEditorTask)

            4 -> {
                val config = firstArg as CaptureRequestConfig
                val options = secondArg as Map<*, *>
                @Suppress("UNCHECKED_CAST")
                val completer = thirdArg as CallbackToFutureAdapter.Completer<Any?>
                val submitter = targetArg as ConfigSubmitter
                try {
                    // On success the future completes with a null value; only a RuntimeException
                    // is routed into the future, and anything else thrown by submit leaves run()
                    // with the future unresolved.
                    submitter.controller.submit(config, options)
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }

            // Kind 5 matches kind 4 step for step, except that the target is a
            // SessionConfigSubmitter.
            5 -> {
                val config = firstArg as CaptureRequestConfig
                val options = secondArg as Map<*, *>
                @Suppress("UNCHECKED_CAST")
                val completer = thirdArg as CallbackToFutureAdapter.Completer<Any?>
                val submitter = targetArg as SessionConfigSubmitter
                try {
                    submitter.controller.submit(config, options)
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }

            6 -> {
                val boxView = targetArg as FilterListener
                // This one holder is shared by both cancel actions and the update callback, so all
                // of them see the same value.
                val lock = Ref.ObjectRef<Any?>()
                val activity = firstArg as Activity

                // The screen is kept on for the length of the update, because the transfer runs on
                // a background thread.
                activity.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                val dialogView = DialogUtils.createDialog(activity, "", false, CancelDialogAction(lock, activity, 0))
                val connectingMessage = activity.getString(R.string.msg_connecting)
                // The second dialog is built here but not shown; it is passed to the update
                // callback to use later.
                val firmwareDisconnectedDialogView = DialogUtils.createDialog(activity, connectingMessage, true, CancelDialogAction(lock, activity, 1))

                val cancelButton = dialogView.findViewById<Button>(R.id.btnCancel)!!
                // Cancel is hidden on the progress dialog, which is shown before the connection
                // thread starts.
                cancelButton.visibility = View.GONE

                val progressView = dialogView.findViewById<TextView>(R.id.txtProgress)
                val originalUpdateMessage = activity.getString(R.string.msg_sending_update_data)
                // The secondary constructor stores newVersion in second and currentVersion in
                // third, so with current A and new B the text ends in "A >>> B".
                val newUpdateMessage = "$originalUpdateMessage \n $thirdArg >>> $secondArg"
                progressView!!.text = newUpdateMessage
                dialogView.show()

                // The holder starts empty: null state, a zero-length data array and offset zero;
                // the listener, both steps and the task all read and write this same object.
                val fragmentData = FirmwareUpdateHolder(0)
                fragmentData.state = null
                fragmentData.firmwareData = ByteArray(0)
                fragmentData.offset = 0L
                val updateCallback = FirmwareUpdateCallback(
                    fragmentData, activity, boxView, dialogView, cancelButton, progressView,
                    newUpdateMessage, firmwareDisconnectedDialogView, lock
                )
                val connectionListener = ConnectionListener(fragmentData, updateCallback)
                val firstStep = ConnectionStep(fragmentData, activity, connectionListener, 0)
                val secondStep = ConnectionStep(fragmentData, activity, connectionListener, 1)
                // Steps 0 and 1 share one listener and holder, and the connection work runs on a
                // new thread rather than the caller's.
                Thread(ConnectionTask(fragmentData, firstStep, secondStep, connectionListener)).start()
            }

            @Suppress("UNCHECKED_CAST")
            7 -> SimplePrintFragment.applyFilter(targetArg as SimplePrintFragment, firstArg as ColorMatrix, secondArg as FilterMode, thirdArg as (() -> Unit))

            // Kind 8 released a PreviewView TextureView surface (TextureViewImplementation),
            // which is internal to CameraX.
            8 -> throw UnsupportedOperationException("PreviewView surface release is internal to CameraX")

            // The window index comes from the dispatcher, not from the slots, and is passed along
            // with the period id and load data.
            9 -> (firstArg as MediaSourceEventListener).onUpstreamDiscarded((targetArg as MediaSourceEventListener.EventDispatcher).windowIndex, secondArg as MediaSource.MediaPeriodId, thirdArg as MediaLoadData)
            // The callback sits in the second slot and the event in the third, but schedule
            // receives them as context, event, callback.
            10 -> (targetArg as DefaultScheduler).schedule(firstArg as TransportContext, thirdArg as EventInternal, secondArg as TransportScheduleCallback)
            11 -> {
                val layoutBinding = firstArg as TextAndColorScreenLayoutBinding
                val contentHolder = layoutBinding.editorView.contentHolder
                val activity = targetArg as ArEditScreenActivity
                // The content holder's centre in window coordinates is where the new text overlay
                // is anchored.
                val boxPositionInWindow = ArEditScreenActivity.getCenterInWindow(contentHolder)
                val boxWidth = activity.binding.editorView.contentHolder.measuredWidth
                val ARTextPrintInfoModel = secondArg as ARTextPrintInfoModel
                // parseColor throws IllegalArgumentException if the stored colour string cannot be
                // parsed.
                val textColor = Color.parseColor(ARTextPrintInfoModel.textColor)
                // Both box sides scale by the holder's width; for a 1000 px wide holder and a
                // height percent of 0.12, the height is 120 px.
                val textBoxHeight = MathUtils.roundToInt(ARTextPrintInfoModel.textRectHeightPercent * boxWidth)
                val textBoxWidth = MathUtils.roundToInt(ARTextPrintInfoModel.textRectWidthPercent * boxWidth)
                val font = FontUtils.getFontResId(ARTextPrintInfoModel.fontName)
                // The overlay is added 100 ms later on the main looper, not right away on this
                // call.
                Handler(activity.mainLooper).postDelayed(
                    AddTextOverlayTask(
                        ARTextPrintInfoModel, boxWidth, boxPositionInWindow, textBoxWidth, layoutBinding, textBoxHeight, activity, textColor, font, thirdArg as RalneLioDataModel
                    ), 100
                )
            }

            // Kinds 12 to 14 forward camera capture events to the wrapped callback, which must be
            // a CameraCaptureSession.CaptureCallback or the cast throws.
            12 -> ((targetArg as CaptureCallbackWrapper).callback as CameraCaptureSession.CaptureCallback).onCaptureCompleted(firstArg as CameraCaptureSession, secondArg as CaptureRequest, thirdArg as TotalCaptureResult)
            13 -> ((targetArg as CaptureCallbackWrapper).callback as CameraCaptureSession.CaptureCallback).onCaptureProgressed(firstArg as CameraCaptureSession, secondArg as CaptureRequest, thirdArg as CaptureResult)
            14 -> ((targetArg as CaptureCallbackWrapper).callback as CameraCaptureSession.CaptureCallback).onCaptureFailed(firstArg as CameraCaptureSession, secondArg as CaptureRequest, thirdArg as CaptureFailure)

            15 -> {
                val jalneTecDataModel = targetArg as JalneTecDataModel

                val textViewWidth = jalneTecDataModel.textWidth
                val holder = firstArg as ArSceneHolder
                // The tracked image's X extent, scaled by the model's text width, gives the text
                // width in scene units; an extent of 0.2 with textWidth 0.5 gives 0.1.
                val imageWidthMeters = holder.trackedImage.extentX * textViewWidth
                val viewRenderable = secondArg as ViewRenderable
                val textView = thirdArg as AppCompatTextView

                // Sizer gets 25% extra width, the text view shrinks by 25%.
                val viewSizer = FixedWidthViewSizer(imageWidthMeters * 0.25f + imageWidthMeters)
                // Continuing that example, the sizer's fixed width is 0.1 plus 0.025, which is
                // 0.125.
                viewRenderable.sizer = viewSizer

                val originalWidth = textView.measuredWidth
                val originalHeight = textView.measuredHeight
                textView.layoutParams.apply {
                    // A view measured at 400 by 100 px is set to 300 by 75; the float result is
                    // truncated by toInt.
                    width = (originalWidth - originalWidth * 0.25f).toInt()
                    height = (originalHeight - 0.25f * originalHeight).toInt()
                }
                // The layout pass applies the new size before the view becomes visible.
                textView.requestLayout()
                textView.visibility = View.VISIBLE
            }

            else -> {
                val resizableEditText = targetArg as AutoResizeTextView
                val originalPosition = resizableEditText.originalLayoutPosition
                val frameLayout = firstArg as FrameLayout
                // The !! throws if no original position was recorded on the text view.
                frameLayout.x = originalPosition!!.x
                frameLayout.y = originalPosition.y
                // The frame is moved back to its recorded position and given the text view's
                // default rotation.
                frameLayout.rotation = resizableEditText.defaultRotation
                frameLayout.requestLayout()
                val dragListener = secondArg as TextOverlayManager
                // The pivot is set at the centre of the frame's layout size, so the rotation turns
                // the frame about its middle.
                val pivotX: Float = frameLayout.layoutParams.width / 2f
                val pivotY: Float = frameLayout.layoutParams.height / 2f
                TextOverlayManager.adjustPivot(frameLayout, pivotX, pivotY, true)
                val view = thirdArg as View
                // A drag start and end are sent straight after one another for the same view, so
                // the listener sees a finished drag with no movement; nothing is sent if no resize
                // listener is set.
                dragListener.onResizeListener?.onDragStart(view)
                dragListener.onResizeListener?.onDragEnd(view)
                android.support.v4.media.a_2.x(view)
            }
        }
    }
}
