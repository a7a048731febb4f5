/*
 * Routes callbacks from CameraX capture, DataStore, futures, list adapters, crop controls and
 * printer status to one wrapped object, choosing the behavior by the integer kind given at
 * construction. The target is held untyped and cast at each call to the type that kind expects, so
 * a handler built with a mismatched target and kind fails with a ClassCastException only when the
 * callback fires. Secondary constructors fix the kind for common cases: 4 for a settings URI, 24
 * and 25 for edit text and text view helpers, and 23 and 26 for CameraX quirks. Several members
 * ignore kind and forward straight to the target, among them data, updateData, apply, onNewData
 * and onResult.
 */
package app.bridge

import android.content.Context
import android.content.Intent
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import android.util.Size
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import androidx.camera.core.internal.utils.ImageUtil.CodecFailedException
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import com.elsadex.instaxsquarelink.model.CollagePrintModel
import com.elsadex.instaxsquarelink.model.TemplateModel
import com.elsadex.instaxsquarelink.ui.editableprint.EditablePrintCollageSelectActivity
import com.elsadex.instaxsquarelink.ui.editableprint.EditablePrintFrameSelectActivity
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.imagepicker.VideoPreviewActivity
import com.elsadex.instaxsquarelink.ui.print_history.ImageHistoryActivity
import com.elsadex.instaxsquarelink.ui.print_history.ImageHistoryPreviewActivity
import com.elsadex.instaxsquarelink.ui.print_history.PreviewSaveToGalleryActivity
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity
import com.google.common.io.BaseEncoding
import com.google.common.util.concurrent.ListenableFuture
import java.io.ByteArrayInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Objects
import jp.co.elsadex.imagepickerlibrary.v4.AlbumListActivity
import app.ar.actions.HistoryAction
import androidx.arch.core.util.Function
import app.jalnetec.display.PrintMode
import app.jalnetec.state.DialogUtils
import app.camera.DataObserver
import androidx.camera.core.impl.Quirk
import androidx.camera.core.impl.Quirks
import app.common.Helpers
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import app.db.entity.PrintHistoryModel
import app.logging.Logger2 as DebugLog
import app.edittext.EditTextHelper
import kotlinx.coroutines.flow.Flow
import androidx.camera.core.impl.utils.futures.AsyncFunction
import androidx.camera.core.impl.utils.futures.Futures
import app.imageeditor.controls.EditorHostHolder
import androidx.fragment.app.Fragment
import imageoptions.ImageRequestOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import app.bluetooth.PrinterStatus
import app.bluetooth.PrinterResultCallback as StatusCallback
import app.list.IndexedAction
import app.adapter.ItemListener as ItemCallback
import processing.ImagePacket
import app.weldevik.WeldevikError as ColorPattern
import app.preview.VideoFrame
import app.crop.CropControls as ProgressListener
import androidx.datastore.core.DataStore
import app.jalnetec.ui.ExifData
import views.ViewLookup
import app.textview.TextViewHelper

/**
 * target is the object every callback forwards to, and kind selects the branch in onItemSelected,
 * onItemClick, updateRotation, updateScaling and toString; each of these sends every unlisted kind
 * to its default branch, so a new kind needs its own case in each method where it must behave
 * differently.
 */
class DelegatingHandler(val target: Any?, val kind: Int) : androidx.camera.core.ImageCapture.OnImageCapturedCallback(),
    DataObserver, DataStore<Any?>, ItemCallback, ProgressListener,
    CallbackToFutureAdapter.Resolver<Any?>, AsyncFunction<Any?, Any?>, StatusCallback {

    /** Kind 20: the camera screen's still capture; DispatchRunnable kind 4 crops and opens the editor. */
    override fun onCaptureSuccess(image: androidx.camera.core.ImageProxy) {
        // run() is called directly, so the work happens on the capture callback's thread rather
        // than being posted elsewhere.
        DispatchRunnable(target, image, 4).run()
    }

    /**
     * The Byte parameter only tells this overload apart from the Int one and its value is unused;
     * the target becomes an array of every Quirk in the set, which toString prints in pairs for
     * kind 26.
     */
    constructor(quirks: Quirks, marker: Byte) : this(quirks.getAll(Quirk::class.java).toTypedArray(), 26)

    /**
     * For kind 23 the target is the set's IncorrectJpegMetadataQuirk, which can be null when the
     * set has none; for any other kind the target is a nested handler built with kind 23, so the
     * quirk sits one level deeper.
     */
    constructor(quirks: Quirks, kind: Int) : this(
        if (kind == 23) quirks.get(IncorrectJpegMetadataQuirk::class.java) else DelegatingHandler(quirks, 23),
        kind
    )

    /**
     * The activity is not stored; only the URI is kept as the target, with kind 4.
     */
    constructor(uri: Uri, activity: SettingsActivity) : this(uri, 4)

    constructor(view: TextView) : this(TextViewHelper(view), 25)

    constructor(view: EditText) : this(EditTextHelper(view), 24)

    companion object {
        @JvmStatic
        @Throws(ImageCaptureException::class)
        fun toJpegPacket(request: Any?): ImagePacket {
            // Encodes a YUV capture to JPEG with CameraX's internal image utilities.
            throw UnsupportedOperationException("YUV to JPEG conversion is internal to CameraX")
        }
    }

    /**
     * The target store does the update; the transform is wrapped in a new suspending lambda, and
     * whatever the target returns is returned unchanged.
     */
    override suspend fun updateData(transform: suspend (Any?) -> Any?): Any? {
        return (target as DataStore<Any?>).updateData { current -> transform(current) }
    }

    /**
     * The target function runs synchronously on the calling thread and its result is wrapped in an
     * already completed future, so an exception it throws escapes from apply instead of failing
     * the future.
     */
    override fun apply(input: Any?): ListenableFuture<Any?> {
        return Futures.immediateFuture((target as Function<Any?, Any?>).apply(input))
    }

    /**
     * Each new value goes straight to the target consumer on the caller's thread.
     */
    override fun onNewData(value: Any?) {
        (target as Consumer<Any?>).accept(value)
    }

    override fun onItemSelected(position: Int) {
        val owner = target
        when (kind) {
            6 -> {
                val context: Context = owner as EditablePrintCollageSelectActivity
                // The tapped position becomes the editor's template index, with print type 0 and
                // network printing off.
                val intent = Intent(context, ImageEditorActivity::class.java)
                intent.putExtra("printType", 0)
                intent.putExtra("templateIndex", position)
                intent.putExtra("networkPrint", false)
                context.startActivity(intent)
            }
            7 -> {
                val activity = owner as EditablePrintFrameSelectActivity
                // Taps that isClickAllowed rejects are dropped; an accepted one runs an
                // IndexedAction carrying the position and the constant 2.
                if (activity.isClickAllowed(1000)) {
                    Helpers.runWithActivity(activity, IndexedAction(position, 2, activity))
                }
            }
            17 -> {
                val activity = owner as VideoPreviewActivity
                val player = activity.exoPlayer
                // The seek only happens while the player is not set to play; the frame time is
                // converted to seconds, passed through Helpers.roundOff and scaled back by 1000,
                // so the seek target is whatever roundOff makes of the seconds value.
                if (!player.playWhenReady) {
                    activity.exoPlayer.seekTo(
                        (Helpers.roundOff((activity.frames[position] as VideoFrame).timeMs / 1000.0f) * 1000).toLong()
                    )
                }
            }
            else -> {
                // Every unlisted kind is treated as the album list: the album at the position is
                // read and the activity then finishes.
                val activity = owner as AlbumListActivity
                activity.albums[position]
                activity.finish()
            }
        }
    }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        // Kind 9 is a future chain's completer and any other kind a list future's; both keep it
        // in a field private to CameraX.
        throw UnsupportedOperationException("future chains and list futures are internal to CameraX")
    }

    override fun updateRotation(value: Int) {
        when (kind) {
            5 -> {
                // Fragment.host is null while the fragment is detached, and the rotation is then
                // dropped.
                val host = (target as Fragment).host
                if (host != null) {
                    (host as ImageEditorActivity).updateRotation(value)
                }
            }
            else -> {
                val bar: ProgressBar =
                    (target as PreviewSaveToGalleryActivity).binding.autoLayout.rotateSlider
                // The slider follows the value only once it is off zero and the value is not 99; a
                // 99 while it sits at zero just moves it to 1. With progress 0 and value 40
                // nothing changes, and with progress 5 and value 40 it becomes 40.
                if (bar.progress != 0 && value != 99) {
                    bar.progress = value
                } else if (bar.progress == 0 && value == 99) {
                    bar.progress = 1
                }
            }
        }
    }

    /**
     * When openPreview is true, the history entry at the position goes to the preview screen;
     * otherwise a two-button dialog opens whose actions are HistoryAction objects for the same
     * position, built with 0 and 1 respectively.
     */
    fun onHistoryItemSelected(position: Int, openPreview: Boolean) {
        val activity = target as ImageHistoryActivity
        if (openPreview) {
            val entity = activity.historyList[position] as PrintHistoryModel
            val intent = Intent(activity, ImageHistoryPreviewActivity::class.java)
            intent.putExtra("image_history_entity", entity)
            activity.startActivity(intent)
        } else {
            val title = activity.getString(2131951713)
            val message = activity.getString(2131951712)
            val positive = activity.getString(2131951802)
            val negative = activity.getString(2131951754)
            DialogUtils.createDialog(
                activity, title, message, positive, negative,
                HistoryAction(activity, position, 0), HistoryAction(activity, position, 1)
            ).show()
        }
    }

    /**
     * The flow is the target store's own, so collectors see exactly its emissions.
     */
    override val data: Flow<Any?>
        get() = (target as DataStore<Any?>).data

    /**
     * Nothing happens until the holder's listener is set. refreshCollage runs for any collage
     * print, and refreshCollageEditor also needs collageEdited and runs after it.
     */
    fun refreshPrintType() {
        val listener = (target as EditorHostHolder).listener
        if (listener != null) {
            val activity = listener as ImageEditorActivity
            val collage = PrintMode.COLLAGE
            if (activity.printType == collage) {
                activity.refreshCollage()
            }
            if (activity.printType == collage && activity.collageEdited) {
                activity.refreshCollageEditor()
            }
        }
    }

    // Kind 16, the correction menu's callback: the bottom menu fragment it belongs to, and its
    // scale cycle and closing.
    val fragment: Any? get() = target

    /**
     * A value change scrolls the print list to that value as an index.
     */
    fun onValueChanged(value: Int) = updatePrint(value)

    /**
     * Only works for handlers whose target is a BottomMenuFragment; any other target fails the
     * cast.
     */
    fun onHidden() = (target as app.imageeditor.ui.BottomMenuFragment).resetPanelIcons()

    /**
     * Without a listener the scroll request is silently dropped.
     */
    fun updatePrint(index: Int) {
        val listener = (target as EditorHostHolder).listener
        if (listener != null) {
            (listener as ImageEditorActivity).printFragment.scrollToItem(index)
        }
    }

    override fun updateScaling(value: Int) {
        when (kind) {
            // Same detached-fragment check as updateRotation: no host, no update.
            5 -> {
                val host = (target as Fragment).host
                if (host != null) {
                    (host as ImageEditorActivity).updateAdjustment(value)
                }
            }
            else -> (target as PreviewSaveToGalleryActivity).binding.autoLayout.sliderZoom.progress = value
        }
    }

    /**
     * selected takes precedence over refresh: selected marks the item and refreshes the list,
     * refresh alone only refreshes, and with both false the item is unmarked without a refresh.
     */
    fun applyPrintState(index: Int, refresh: Boolean, selected: Boolean) {
        val listener = (target as EditorHostHolder).listener
        if (listener != null) {
            val activity = listener as ImageEditorActivity
            if (selected) {
                activity.printFragment.setItemSelected(index, true)
                activity.printFragment.refreshItems()
            } else if (refresh) {
                activity.printFragment.refreshItems()
            } else {
                activity.printFragment.setItemSelected(index, false)
            }
        }
    }

    fun stripJpegHeader(request: Any?, format: Int): ImagePacket {
        // Works on CameraX's internal capture packets.
        throw UnsupportedOperationException("JPEG capture packets are internal to CameraX")
    }

    override fun onItemClick(position: Int, itemView: View, item: Any?) {
        // Holds the ID of the view whose lookup fails, so the thrown message names the view that
        // is actually missing.
        var missingViewId = 2131362560
        val owner = target
        when (kind) {
            6 -> {
                val model = item as CollagePrintModel
                // A missing thumbnail view is a layout error and throws with the resource's name.
                val imageView = ViewLookup.findChildViewById(2131362560, itemView) as ImageView?
                if (imageView == null) {
                    val resourceName = itemView.resources.getResourceName(2131362560)
                    throw NullPointerException("Missing required view with ID: " + resourceName)
                }
                itemView as ConstraintLayout
                val thumbnailSmall = model.thumbnailSmall
                val activity = owner as EditablePrintCollageSelectActivity
                // The drawable is found by the model's thumbnailSmall name among the package's
                // drawable resources, using resources.getIdentifier.
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        activity,
                        activity.resources.getIdentifier(thumbnailSmall, "drawable", activity.packageName)
                    )
                )
            }
            7 -> {
                val model = item as TemplateModel
                val thumbnailView = ViewLookup.findChildViewById(2131362560, itemView) as ImageView?
                if (thumbnailView != null) {
                    // Switched before the second lookup so that a missing badge is reported under
                    // its own ID.
                    missingViewId = 2131362809
                    val newBadgeView = ViewLookup.findChildViewById(2131362809, itemView) as ImageView?
                    if (newBadgeView != null) {
                        itemView as ConstraintLayout
                        val activity = owner as EditablePrintFrameSelectActivity
                        Glide.with(activity)
                            .load(Uri.parse("file:///android_asset/" + model.thumbnail)).into(thumbnailView)
                        // The badge is visible (0) for new templates and gone (8) for all others.
                        newBadgeView.visibility = if (model.isNewTemplate) 0 else 8
                        return
                    }
                }
                // Reached when either lookup returns null, using whichever ID was being looked up.
                val resourceName = itemView.resources.getResourceName(missingViewId)
                throw NullPointerException("Missing required view with ID: " + resourceName)
            }
            17 -> {
                val frame = item as VideoFrame
                val activity = owner as VideoPreviewActivity
                try {
                    // Any failure while binding, including a failed lookup or cast, interrupts the
                    // thumbnail-making thread rather than propagating.
                    val thumbnailView = itemView.findViewById<View>(2131363249) as ImageView
                    // CENTER_OUTSIDE downsampling keeps the decoded image at least as large as the
                    // view, and CenterCrop then trims it to fill the view.
                    Glide.with(activity).load(frame.source)
                        .apply(ImageRequestOptions().withTransform(DownsampleStrategy.CENTER_OUTSIDE, CenterCrop()))
                        .into(thumbnailView)
                } catch (e: Exception) {
                    activity.thumbnailMakerThread.interrupt()
                }
            }
            else -> {
                // No other kind has a model to bind, so the click is rejected by throwing.
                throw NullPointerException("model")
            }
        }
    }

    override fun onError(error: Throwable) {
        // The error is only logged under the adapter's tag; the target is never told.
        com.bumptech.glide.e_2.k("ObserverToConsumerAdapter", "Unexpected error in Observable", error)
    }

    fun sendRequest(headers: Any?, payload: ByteArray?) {
        // Sends a gRPC call's headers on its stream; gRPC is not part of this build.
        throw UnsupportedOperationException("gRPC streams are not in this build")
    }

    override fun toString(): String {
        return when (kind) {
            13 -> super.toString() + "{fragment=" + target + "}"
            14 -> super.toString() + "{fragment=" + target + "}"
            26 -> {
                // The array holds name and value pairs, printed one pair per line.
                val builder = StringBuilder()
                val entries = target as Array<*>
                // Integer division drops an odd trailing entry, so four entries [a, 1, b, 2] print
                // as "a: 1" and "b: 2" on two lines, and a fifth entry would not appear.
                val pairCount = entries.size / 2
                for (pair in 0 until pairCount) {
                    var index = pair * 2
                    var value: Any? = null
                    builder.append(if (index >= 0 && index < entries.size) entries[index] else null)
                    builder.append(": ")
                    index++
                    if (index >= 0 && index < entries.size) {
                        value = entries[index]
                    }
                    builder.append(value)
                    builder.append("\n")
                }
                builder.toString()
            }
            else -> super.toString()
        }
    }

    override fun onResult(status: PrinterStatus, pattern: ColorPattern?) {
        // The status and pattern are only logged; the target runs as a no-argument function and
        // receives neither.
        DebugLog.log("Set ColorPattern : " + status + "(" + pattern + ")")
        @Suppress("UNCHECKED_CAST")
        (target as () -> Any?).invoke()
    }
}
