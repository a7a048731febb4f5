/*
 * Runs one of many unrelated camera, editor, printing, video and gallery callbacks, chosen by an
 * integer kind fixed at construction. Each branch casts target and arg to the types it expects and
 * works only through them, so a caller has to pair each kind with matching objects or the cast
 * throws ClassCastException. Branches that touch views must be posted to the main thread. Kinds 21
 * and 23 do blocking work and post their results back with runOnUiThread. Kinds with no handler
 * here throw UnsupportedOperationException.
 */
package app.bridge

import analytics.AnalyticsEvent
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.core.ImageCaptureException
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.DispatchHolder
import app.settings.AppHelper
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageProxy
import databinding.ActivityBinding
import app.camera.listeners.CameraDelayedTask
import app.listeners.MultiActionClickListener
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.api.responsemodel.GetNetworkPrintUploadUrlResponse
import com.elsadex.instaxsquarelink.api.responsemodel.GetUpdateNetworkPrintUrlResponse
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.imagepicker.VideoPreviewActivity
import com.elsadex.instaxsquarelink.ui.weldevikCamera.CameraActivity
import com.elsadex.instaxsquarelink.ui.print_history.ImageHistoryPreviewActivity
import com.elsadex.instaxsquarelink.ui.print_history.PreviewSaveToGalleryActivity
import com.elsadex.instaxsquarelink.util.ApplicationSelectorReceiver
import com.google.android.exoplayer2.Player
import com.dordato.texteditor.texteditor.model.TextProperties
import app.imageeditor.ui.ActionCallbackDispatcher
import app.imageeditor.ui.EditorDialogAction
import app.imageeditor.ui.ImageEditorTask
import app.imageeditor.ui.PrintController
import app.imageeditor.ui.DialogConfigurer as ProgressDialogCallback
import app.imageeditor.ui.TextEditPanel
import app.imageeditor.ui.ThrottledFragment
import com.google.common.util.concurrent.ListenableFuture
import com.bumptech.glide.load.resource.gif.GifDrawable
import core.AppContext
import analytics.properties.EventProperties
import app.overlay.IconItem
import app.ar.actions.DelayedFinishAction
import app.ar.actions.PreviewActions
import app.collage.CollagePrintFragment
import app.collage.TemplateEditFragment
import app.bluetooth.WeldevikCommandSender
import app.bluetooth.PrinterStatus
import printer.weldevik.SendPrintImageTask
import support.SupportUtils
import app.jalnetec.ui.UiUtils
import app.jalnetec.state.DialogUtils
import java.io.File
import java.util.Date

/**
 * The three fields are fixed at construction and exposed as plain Java fields through JvmField;
 * one instance carries one deferred call, and run reads them each time it is executed.
 */
class DispatchRunnable(
    @JvmField val target: Any?,
    @JvmField val arg: Any?,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        // Each branch reads target and arg with unchecked casts, so a kind paired with the wrong
        // objects fails here with ClassCastException rather than at construction.
        when (kind) {
            // Kinds 0 to 3 belonged to CameraX's still-capture pipeline (ProcessingRequest,
            // TakePictureManager); that pipeline is internal to CameraX, which now delivers the
            // captured image to the app callback itself (DelegatingHandler kind 20 -> kind 4).
            0, 1, 2, 3 -> throw UnsupportedOperationException("the still-capture pipeline is internal to CameraX")
            4 -> {
                // The captured image from ImageCapture.OnImageCapturedCallback.onCaptureSuccess
                // (DelegatingHandler kind 20) for the camera screen in target.
                val imageProxy1 = arg as ImageProxy
                // The preview fades from full opacity to 0.3 in 100 ms and, with one REVERSE
                // repeat, fades back, so the flash lasts about 200 ms in total and ends at full
                // opacity.
                val animation: Animation = AlphaAnimation(1f, 0.3f)
                animation.duration = 100
                animation.interpolator = LinearInterpolator()
                animation.repeatCount = 1
                animation.repeatMode = Animation.REVERSE
                val cameraActivity = target as CameraActivity
                cameraActivity.previewView!!.startAnimation(animation)
                try {
                    // The bytes are decoded with BitmapFactory, so plane 0 has to hold a complete
                    // encoded image such as a JPEG rather than raw pixel rows.
                    val byteBuffer = imageProxy1.planes[0].buffer
                    val data = ByteArray(byteBuffer.remaining())
                    byteBuffer.get(data)
                    var bitmap =
                        BitmapFactory.decodeByteArray(data, 0, data.size)
                    // The proxy is closed only after its buffer has been copied into data, because
                    // the buffer cannot be read once the proxy is released.
                    imageProxy1.close()
                    // A landscape result is turned upright, by 270 degrees for the front camera
                    // and 90 for the back; for example 4000x3000 becomes 3000x4000, which
                    // guarantees height is at least width for the square crop below.
                    if (bitmap.height < bitmap.width) {
                        val rotation = Matrix()
                        rotation.postRotate(if (cameraActivity.frontCamera) 270f else 90f)
                        bitmap = Bitmap.createBitmap(
                            bitmap, 0, 0,
                            bitmap.width, bitmap.height, rotation, true
                        )
                    }
                    // The front image is flipped horizontally about its centre point, so left and
                    // right swap while the size stays the same.
                    if (cameraActivity.frontCamera) {
                        val matrix = Matrix()
                        matrix.postScale(
                            -1f,
                            1f,
                            (bitmap.width / 2).toFloat(),
                            (bitmap.height / 2).toFloat()
                        )
                        val createBitmap = Bitmap.createBitmap(
                            bitmap, 0, 0,
                            bitmap.width, bitmap.height, matrix, true
                        )
                        bitmap = createBitmap
                    }
                    // The centre square is cut out of the upright bitmap: a 3000x4000 image starts
                    // at y = (4000 - 3000) / 2 = 500 and yields 3000x3000, and a square input is
                    // kept whole from y = 0.
                    cameraActivity.bitmap = Bitmap.createBitmap(
                        bitmap, 0, Math.abs(
                            bitmap.height - bitmap.width
                        ) / 2, bitmap.width, bitmap.width
                    )
                    // With the 3D LUT preference on, the glw_lut view is rendered to a bitmap and
                    // stamped onto the cropped capture at the spot where it sits over the preview.
                    if (AppContext.preferenceStore().is3dLutOn()) {
                        val findViewById =
                            cameraActivity.visibleAreaWidgets.findViewById<View>(R.id.glw_lut)
                        val width = findViewById.width
                        val height = findViewById.height
                        // The view is measured again at exactly its current width and height, so
                        // draw renders at that size.
                        findViewById.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                width,
                                View.MeasureSpec.EXACTLY
                            ),
                            View.MeasureSpec.makeMeasureSpec(
                                height,
                                View.MeasureSpec.EXACTLY
                            )
                        )
                        val createBitmap2 = Bitmap.createBitmap(
                            width,
                            height,
                            Bitmap.Config.ARGB_8888
                        )
                        // The bitmap has the view's on-screen size; it is scaled to capture pixels
                        // further down.
                        findViewById.draw(Canvas(createBitmap2))
                        // Scale converts preview pixels to capture pixels: a 3000 px crop over a
                        // 1080 px wide preview gives about 2.78. The offsets add 2% of the preview
                        // size to the view position, so a view at x = 0 lands at (0 + 21.6) *
                        // 2.78, about 60 px.
                        val scale = cameraActivity.bitmap!!.width.toFloat() / cameraActivity.previewView!!.width.toFloat()
                        val offsetViewBoundsCorrection =
                            (findViewById.x + (cameraActivity.previewView!!.width.toFloat() * 0.02f)) * scale
                        val offsetViewBoundsCorrection2 =
                            (findViewById.y + (cameraActivity.previewView!!.height.toFloat() * 0.02f)) * scale
                        Canvas(cameraActivity.bitmap!!).drawBitmap(
                            Bitmap.createScaledBitmap(
                                createBitmap2,
                                (createBitmap2.width.toFloat() * scale).toInt(),
                                (createBitmap2.height.toFloat() * scale).toInt(),
                                true
                            ),
                            offsetViewBoundsCorrection,
                            offsetViewBoundsCorrection2, null
                        )
                    }
                    // The finished square, with any overlay, is saved through DialogUtils and the
                    // result is handed to the image editor.
                    CameraActivity.openImageEditor(
                        cameraActivity, DialogUtils.saveCapturedImage(
                            cameraActivity,
                            cameraActivity.bitmap!!
                        )
                    )
                } catch (e: Exception) {
                    // a failed capture is logged and no editor is opened
                    Log.e("DispatchRunnable", "Captured image could not be processed", e)
                }
            }
            5 -> {
                // The zoomed view fills its RelativeLayout parent, and its margins are set from
                // the two vignetting views so it stays inside their bands.
                val layoutParams = RelativeLayout.LayoutParams(-1, -1)
                layoutParams.addRule(13, -1)
                val weldevikCardView = target as WeldevikCardView
                val zoomBy = arg as View
                // Horizontal margins come from the horizontal vignetting view's width and vertical
                // margins from the vertical one's height; for widths 40 and heights 60 the margins
                // are 40, 60, 40, 60.
                val widthDistance =
                    weldevikCardView.binding.horizontalVignettingView.width
                val heightDistance =
                    weldevikCardView.binding.verticalVignettingView.height
                layoutParams.setMargins(
                    widthDistance, heightDistance, widthDistance,
                    heightDistance
                )
                zoomBy.layoutParams = layoutParams
            }
            // Kinds 6 to 8 waited for a CameraX DeferrableSurface to terminate and delivered
            // CameraX LiveData observable results; both are internal to CameraX.
            6, 7, 8 -> throw UnsupportedOperationException("surface termination and observable results are internal to CameraX")
            // The card animation is switched off before the filter is applied and before the task
            // in arg runs. The filter call is skipped when the fragment's listener is null.
            9 -> {
                val bar = target as TemplateEditFragment
                (bar.binding.second as WeldevikCardView).setAnimating(false)
                (bar.listener as ImageEditorActivity?)?.applyFilter(bar.filterType)
                (arg as ImageEditorTask).invoke()
            }
            // The completer is resolved with null before the future in arg is cancelled with
            // interruption allowed, so whoever waits on the completer gets a result rather than
            // nothing.
            10 -> {
                @Suppress("UNCHECKED_CAST")
                val baz = target as androidx.concurrent.futures.CallbackToFutureAdapter.Completer<Any?>
                baz.set(null)
                (arg as ListenableFuture<*>).cancel(true)
            }
            11 -> {
                // The edit UI is restored first. An error dialog follows only when the response
                // carries a status code, so a null status ends quietly.
                val editor = target as ImageEditorActivity
                editor.restoreEditUi()
                val intValue = (arg as GetUpdateNetworkPrintUrlResponse).status
                if (intValue != null) {
                    editor.showErrorDialog(R.string.print_failed, intValue)
                }
            }
            // The collage card content is drawn onto a white bitmap, saved to the cache directory,
            // and passed through a resizing helper before the share chooser is opened with the
            // prepared text.
            12 -> {
                val editor2 = target as ImageEditorActivity
                val networkPrint =
                    editor2.printFragment as CollagePrintFragment
                val holder =
                    networkPrint.weldevikCardView.contentHolder
                val createBitmap3 = Bitmap.createBitmap(
                    holder.measuredWidth,
                    holder.measuredHeight,
                    Bitmap.Config.ARGB_8888
                )
                val canvasBitmap = Canvas(
                    createBitmap3
                )
                // The white fill gives transparent areas of the content a white backdrop in the
                // saved preview.
                canvasBitmap.drawColor(Color.WHITE)
                holder.draw(canvasBitmap)
                val imageUri = DialogUtils.saveBitmapToFile(
                    createBitmap3,
                    DialogUtils.getCacheDirectory(editor2), "network_img_preview"
                )
                val editFragment = editor2.printFragment as CollagePrintFragment
                val unboundWidth =
                    editFragment.weldevikCardView.cardView.measuredWidth
                val unboundHeight =
                    editFragment.weldevikCardView.cardView.measuredHeight
                // The width is capped at 800 px and the height keeps the card's aspect ratio: a
                // 1000x1250 card gives 800x1000, while a 600x900 card stays 600x900.
                var width = 800
                if (unboundWidth <= width) {
                    width = unboundWidth
                }
                val height = unboundHeight.toFloat() / unboundWidth * width
                val imagePath = android.support.v4.media.a_2.f(
                    imageUri!!.path, 60, DialogUtils.getCacheDirectory(editor2), width, height.toInt()
                )
                // The chooser opens only if the helper's output file exists; otherwise this branch
                // ends without any feedback.
                if (File(imagePath).exists()) {
                    val messages_ = editor2.getString(2131952119) + "\n\n" + (arg as String?)
                    val intent = Intent()
                    intent.action = "android.intent.action.SEND"
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.putExtra(
                        "android.intent.extra.TEXT",
                        messages_
                    )
                    intent.putExtra(
                        "android.intent.extra.SUBJECT",
                        editor2.getString(R.string.share_image_subject)
                    )
                    intent.type = "text/plain"
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // The chooser reports the chosen target by sending a broadcast to
                    // ApplicationSelectorReceiver through this PendingIntent's IntentSender. From
                    // API 31 a mutability flag must be given explicitly, and the system needs
                    // FLAG_MUTABLE to fill in the chosen component.
                    val receiverIntent = Intent(
                        editor2,
                        ApplicationSelectorReceiver::class.java
                    )
                    val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= 31) {
                        PendingIntent.getBroadcast(
                            editor2,
                            0, receiverIntent, PendingIntent.FLAG_MUTABLE
                        )!!
                    } else {
                        PendingIntent.getBroadcast(
                            editor2,
                            0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT
                        )!!
                    }
                    // Request code 107 is the code the editor receives back in onActivityResult
                    // when the chooser closes.
                    editor2.startActivityForResult(
                        Intent.createChooser(
                            intent,
                            null as CharSequence?,
                            pendingIntent.getIntentSender()
                        ), 107
                    )
                }
            }
            // Refreshes the icon editing toolbar with the icon item passed in arg.
            13 -> (target as ImageEditorActivity).fgIconEditToolbarFragment.updateForIcon(arg as IconItem)
            14 -> {
                val editor3 = target as ImageEditorActivity
                // Hiding the fragment through a transaction keeps it attached with its state.
                // commit only schedules the change, and commit throws IllegalStateException if it
                // is called after the activity's state has been saved.
                val fragTrans = editor3.supportFragmentManager.beginTransaction()
                fragTrans.hide(arg as ThrottledFragment)
                fragTrans.commit()
            }
            15 -> {
                val editor4 = target as ImageEditorActivity
                // Connectivity is checked before the response is read. With no usable network the
                // 1013 error dialog is shown and the branch returns, so the response status is
                // never shown.
                editor4.restoreEditUi()
                val connectivityManager =
                    editor4.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // From API 29 the active network counts as usable only if it has a cellular, Wi-Fi
                // or Ethernet transport; a null capabilities object, meaning no active network,
                // also counts as offline. Older versions rely on the deprecated isConnected check.
                if (Build.VERSION.SDK_INT >= 29) {
                    val networkCapabilities =
                        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    if (networkCapabilities == null || !networkCapabilities.hasTransport(
                            NetworkCapabilities.TRANSPORT_CELLULAR
                        ) && !networkCapabilities.hasTransport(
                            NetworkCapabilities.TRANSPORT_WIFI
                        ) && !networkCapabilities.hasTransport(
                            NetworkCapabilities.TRANSPORT_ETHERNET
                        )
                    ) {
                        editor4.showErrorDialog(R.string.request_item_exception_error_message, 1013)
                        return
                    }
                } else {
                    val activeNetworkInfo = connectivityManager.activeNetworkInfo
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
                        editor4.showErrorDialog(R.string.request_item_exception_error_message, 1013)
                        return
                    }
                }
                // The status arrives as a numeric value that may be null and is converted to Int
                // for the dialog.
                val intValue2 = (arg as GetNetworkPrintUploadUrlResponse).status
                if (intValue2 != null) {
                    editor4.showErrorDialog(R.string.print_failed, intValue2.toInt())
                }
            }
            16 -> {
                val manager = target as PrintController
                // The dialog is built only when none is pending, so repeat calls reuse the stored
                // one. More than one remaining copy selects the batch dialog: copies 3 with
                // copyIndex 1 gives remaining 2 and the batch dialog, while remaining 1 or less
                // gives the plain loading dialog.
                if (manager.pendingDialog == null) {
                    val remaining = manager.copies - manager.copyIndex
                    val context = manager.context
                    if (remaining > 1) {
                        val listener = EditorDialogAction(manager, 0)
                        val dialog = Dialog(
                            context,
                            R.style.AestheticDialogStyle
                        )
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setCancelable(false)
                        val layoutInflater = dialog.layoutInflater
                        val rootView =
                            layoutInflater.inflate(R.layout.dialog_batch, null, false)
                        // Each required view is looked up in turn, and a missing one throws
                        // NullPointerException naming its resource, so the dialog is stored only
                        // when all four views are present.
                        val resultView = UiUtils.findViewInTree(R.id.tvTitle, rootView) as TextView?
                        if (resultView != null) {
                            val iv =
                                UiUtils.findViewInTree(R.id.gif, rootView) as ImageView?
                            if (iv != null) {
                                val cube1 = UiUtils.findViewInTree(
                                    R.id.removedScrapedItem,
                                    rootView
                                ) as TextView?
                                if (cube1 != null) {
                                    val cube2 = UiUtils.findViewInTree(
                                        R.id.tvNo,
                                        rootView
                                    ) as TextView?
                                    if (cube2 != null) {
                                        val root =
                                            rootView as FrameLayout
                                        // The window background becomes transparent and the dim is
                                        // set to zero, so only the inflated layout is visible over
                                        // the screen behind it.
                                        val window = dialog.window
                                        window?.setBackgroundDrawableResource(android.R.color.transparent)
                                        val window1 = dialog.window
                                        window1?.setDimAmount(0f)
                                        dialog.setContentView(root)
                                        val `object` = iv.drawable
                                        // The gif image animates only if its drawable is an
                                        // AnimationDrawable; any other drawable stays still.
                                        if (`object` is AnimationDrawable) {
                                            `object`.start()
                                        }
                                        // Tapping the title passes the editor action and the
                                        // dialog to MultiActionClickListener with its mode set to
                                        // 2.
                                        resultView.setOnClickListener(
                                            MultiActionClickListener(
                                                listener,
                                                dialog,
                                                2
                                            )
                                        )
                                        val window2 = dialog.window
                                        window2?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                        manager.pendingDialog = dialog
                                    } else {
                                        throw NullPointerException(
                                            "Missing required view with ID: ".plus(
                                                rootView.resources.getResourceName(
                                                    R.id.tvNo
                                                )
                                            )
                                        )
                                    }
                                } else {
                                    throw NullPointerException(
                                        "Missing required view with ID: ".plus(
                                            rootView.resources.getResourceName(
                                                R.id.removedScrapedItem
                                            )
                                        )
                                    )
                                }
                            } else {
                                throw NullPointerException(
                                    "Missing required view with ID: ".plus(
                                        rootView.resources.getResourceName(
                                            R.id.gif
                                        )
                                    )
                                )
                            }
                        } else {
                            throw NullPointerException(
                                "Missing required view with ID: ".plus(
                                    rootView.resources.getResourceName(
                                        R.id.tvTitle
                                    )
                                )
                            )
                        }
                    } else {
                        val log = DialogUtils.showProgressDialog(
                            manager.context,
                            context.getString(R.string.message_loading_wait),
                            true,
                            ProgressDialogCallback(1)
                        )
                        manager.pendingDialog = log
                    }
                }
                // Whichever dialog is pending, newly built or kept from an earlier call, is shown
                // through showSafely, and only then is the callback in arg invoked.
                manager.pendingDialog?.let {
                    manager.showSafely(it)
                }
                (arg as Function0<*>).invoke()
            }
            17 -> {
                val printController = target as PrintController
                // Nothing is sent while a print is in progress. The option value is 2 when the
                // controller is connected and 1 otherwise.
                if (!printController.printing) {
                    val bytesOfPrintingImage = arg as ByteArray
                    val singletonInstance =
                        WeldevikCommandSender.instance
                    val printOption = if (printController.connected) 2 else 1
                    // The DispatchHolder records the controller and the current time and receives
                    // the print result for both the early failure below and the normal send.
                    val sendResultListener =
                        DispatchHolder(
                            printController,
                            Date(), 4
                        )
                    val commandSender = singletonInstance
                    // When canSend refuses the listener, the branch ends silently. Without device
                    // info, NOT_INITIALIZE is reported to the listener at once and no task is
                    // created.
                    if (commandSender.canSend(sendResultListener)) {
                        val weldevikInfo =
                            commandSender.deviceInfo
                        if (weldevikInfo == null) {
                            sendResultListener.onResult(
                                PrinterStatus.NOT_INITIALIZE,
                                null
                            )
                        } else {
                            // Client info is required once device info exists; a null value throws
                            // here through the !! operator.
                            val clientInfo =
                                commandSender.clientInfo!!
                            // The print task is stored as the sender's active request before
                            // beginRequest is called with the same listener.
                            commandSender.activeRequest =
                                SendPrintImageTask(
                                    bytesOfPrintingImage, printOption, weldevikInfo, clientInfo,
                                    sendResultListener, commandSender
                                )
                            commandSender.beginRequest(sendResultListener)
                        }
                    }
                }
            }
            // Scrolls the colour list to the position given by the font index of the text
            // properties in arg.
            18 -> (target as TextEditPanel).colorRecycler.scrollToPosition((arg as TextProperties).fontIndex)
            19 -> {
                val videoActivity = target as VideoPreviewActivity
                // Player position and video duration are compared in the same unit, and both are
                // shown through formatTime as "current / total".
                val currentPosition = videoActivity.exoPlayer.currentPosition
                val total = VideoPreviewActivity.formatTime(
                    videoActivity,
                    videoActivity.videoDuration
                )
                if (currentPosition < videoActivity.videoDuration) {
                    val timeBinding = arg as ActivityBinding
                    (timeBinding.timeView as TextView).text =
                        VideoPreviewActivity.formatTime(videoActivity, currentPosition) + " / " + total
                    // The thumbnail strip moves only while playback is meant to run and has not
                    // ended. It scrolls by the gap between the target offset and scrollOffset:
                    // position 5000 with timePerPixel 10 targets 500 px, and from scrollOffset 480
                    // it scrolls 20 px.
                    if (videoActivity.exoPlayer.playWhenReady and (videoActivity.exoPlayer.playbackState != Player.STATE_ENDED)) {
                        (timeBinding.thumbnailList as RecyclerView).scrollBy(
                            (currentPosition.toFloat() / videoActivity.timePerPixel).toLong()
                                .toInt() - videoActivity.scrollOffset.toInt(), 0
                        )
                    }
                } else {
                    ((arg as ActivityBinding).timeView as TextView).text = "$total / $total"
                }
            }
            20 -> {
                // get blocks until the provider future completes, so this kind should run only
                // after that future has finished. A null provider counts as having no cameras.
                val provider =
                    (arg as ListenableFuture<*>).get() as ProcessCameraProvider?
                val activity_ = target as CameraActivity
                activity_.cameraProvider = provider
                val backCamera =
                    if (provider != null) provider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) else false
                // The back lens (1) is used unless the front camera is requested; otherwise the
                // front lens (0) has to exist. Without a back camera and with frontCamera false,
                // flag2 is false and the branch throws even when a front camera exists.
                val flag1 = backCamera && !activity_.frontCamera
                if (flag1) {
                    activity_.lensFacing = 1
                } else {
                    val backCamera2 =
                        if (activity_.cameraProvider != null) activity_.cameraProvider!!
                            .hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) else false
                    val flag2 = backCamera2 && activity_.frontCamera
                    if (!flag2) {
                        throw IllegalStateException("Back and front camera are unavailable")
                    }
                    activity_.lensFacing = 0
                }
                // The camera is bound only after the provider and lensFacing have been stored on
                // the activity.
                activity_.bindCamera()
            }
            21 -> {
                val cameraActivity = target as CameraActivity
                val gifDrawable = arg as GifDrawable
                // poll until the animation has finished, unless the screen was paused first
                do {
                    // The loop sleeps at least once, 200 ms, before the first check, and it blocks
                    // its thread, so it must not run on the main thread. An interrupt ends run
                    // with InterruptedException.
                    Thread.sleep(200)
                    if (cameraActivity.paused) {
                        gifDrawable.stop()
                        return
                    }
                } while (gifDrawable.isRunning)
                // When the GIF stops on its own, the follow-up CameraDelayedTask with kind 2 is
                // posted back to the main thread.
                cameraActivity.runOnUiThread(
                    CameraDelayedTask(
                        cameraActivity,
                        2
                    )
                )
            }
            22 -> {
                val dialog_ = target as Dialog
                // The dialog is dismissed only if it is still showing, and then the message dialog
                // with type 6 is shown on the history preview activity.
                if (dialog_.isShowing) {
                    dialog_.dismiss()
                }
                val activity = arg as ImageHistoryPreviewActivity
                DialogUtils.showMessageDialog(
                    activity,
                    null,
                    ActionCallbackDispatcher(activity, 1),
                    6
                )
                val analyticsEnabled = AppHelper.getLoaderInstance().enabled
                val event = AnalyticsEvent.PRINT_HISTORY_DELETE
                // The Firebase event is logged only when the loader's analytics flag is on; the
                // logEvent call below runs regardless of that flag.
                if (analyticsEnabled) {
                    AppContext.firebaseLogger().logEvent(event, Bundle())
                }
                com.bumptech.glide.d_2.m().logEvent(
                    event,
                    EventProperties()
                )
            }
            23 -> {
                // The picker returns a file Uri, so its path is the file path.
                val imageFilePath =
                    (target as Uri).path
                // Decoding happens on the calling thread, and every screen update is posted to the
                // preview activity's main thread as a DelayedFinishAction with stage 1, 2 or 3.
                val bitmap =
                    DialogUtils.decodeSampledBitmapFromFile(imageFilePath)
                val previewScreen = arg as PreviewSaveToGalleryActivity
                if (bitmap != null) {
                    // Stage 1 is posted as soon as decoding succeeds, before the resize and the
                    // save.
                    previewScreen.runOnUiThread(
                        DelayedFinishAction(
                            previewScreen,
                            1
                        )
                    )
                    val bitmapWidth = bitmap.width
                    val bitmapHeight = bitmap.height
                    val ratio = bitmapWidth.toFloat() / bitmapHeight
                    var width = bitmapWidth
                    var height = bitmapHeight
                    // Landscape images are scaled to 1080 px wide, and others are limited to 1080
                    // px tall: 4000x3000 becomes 1080x810, 2000x3000 becomes 720x1080, and 800x800
                    // stays unchanged. Small landscape images are enlarged, so 800x600 becomes
                    // 1080x810.
                    if (ratio > 1) {
                        height = (1080 / ratio).toInt()
                        width = 1080
                    } else if (bitmap.height > 1080) {
                        width = (1080 * ratio).toInt()
                        height = 1080
                    }
                    val resizedBitmap = Bitmap.createScaledBitmap(
                        bitmap, width, height, true
                    )
                    // The resized copy is saved to the cache as saveToGallery, and both its Uri
                    // and the bitmap are stored before stage 2 is posted, so stage 2 can read
                    // them.
                    previewScreen.backgroundUri = DialogUtils.saveBitmapToFile(
                        resizedBitmap, DialogUtils.getCacheDirectory(previewScreen), "saveToGallery"
                    )
                    previewScreen.backgroundBitmap =
                        resizedBitmap
                    previewScreen.runOnUiThread(
                        DelayedFinishAction(
                            previewScreen,
                            2
                        )
                    )
                } else {
                    // A failed decode posts stage 3 and stores nothing on the activity.
                    previewScreen.runOnUiThread(
                        DelayedFinishAction(
                            previewScreen,
                            3
                        )
                    )
                }
            }
            24 -> {
                // Puts the bitmap from arg into the inner ImageView of the preview background;
                // this touches a view, so it has to run on the main thread.
                val imageView =
                    ((target as PreviewSaveToGalleryActivity).binding.previewBackgroundImageView as CustomImageView).getImageView()
                imageView.setImageBitmap(arg as Bitmap)
            }
            25 -> {
                val upActions =
                    (target as PreviewSaveToGalleryActivity)
                // The background flag is set before the preview actions run, so those actions see
                // it as true.
                upActions.isImageBackground = true
                (arg as PreviewActions).invoke()
            }
            // Kinds 26 to 28 and the last branch belonged to CameraX's default surface processor
            // (GL surface registry and outputs), which is internal to CameraX.
            else -> throw UnsupportedOperationException("the default surface processor is internal to CameraX")
        }
    }
}
