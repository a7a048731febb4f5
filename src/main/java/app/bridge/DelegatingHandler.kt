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
import app.arch.MapFunction
import app.jalnetec.display.PrintMode
import app.jalnetec.state.DialogUtils
import app.camera.DataObserver
import app.camera.QuirkRegistry
import app.camera.StringHelpers
import app.camerautil.CameraUtils
import app.camerautil.DeferredTask
import app.checks.TypeChecks
import app.common.Helpers
import app.compat.CompatHelper
import app.consumer.ValueConsumer
import app.databinding.PreviewSaveToGalleryBinding
import app.db.entity.PrintHistoryModel
import app.debug.DebugLog
import app.edittext.EditTextHelper
import app.exif.ExifParser
import app.flow.ValueFlow
import app.fragments.FragmentCallback
import app.fragments.FragmentEntry
import app.fragments.FragmentStateEntry
import app.futures.AsyncTransform
import app.futures.ChainedFuture
import app.futures.CombinedFuture
import app.futures.FutureHelpers
import app.imageeditor.controls.EditorHostHolder
import app.imageeditor.panel.EditorPanel
import app.imageload.ImageRequestOptions
import app.imageproxy.FrameImage
import app.imagetransform.CropTransform
import app.imagetransform.ScaleStrategy
import app.bluetooth.PrinterStatus
import app.inbox.StatusCallback
import app.list.IndexedAction
import app.list.ItemCallback
import app.packet.ImagePacket
import app.pattern.ColorPattern
import app.preview.VideoFrame
import app.rpc.HeaderSet
import app.rpc.channel.ChannelCore
import app.rpc.channel.ClientLink
import app.rpc.channel.LinkResolver
import app.rpc.channel.PickArgs
import app.rpc.stream.OutboundStream
import app.rpc.stream.StreamState
import app.seek.ProgressListener
import app.store.PreferenceStore
import app.store.ValueStore
import app.jalnetec.ui.ExifData
import app.support.ViewLookup
import app.textview.TextViewHelper
import app.trace.Tracing

/**
 * Each method casts target to the type its kind or interface expects. A handler built with the
 * wrong target type fails with ClassCastException on first use.
 */
class DelegatingHandler(val target: Any?, val kind: Int) : DataObserver, ValueStore, ItemCallback, ProgressListener,
    CallbackToFutureAdapter.Resolver<Any?>, AsyncTransform, FragmentCallback, StatusCallback {

    /**
     * Stores the registry entries as an array with kind 26, which toString prints as name and
     * value pairs.
     */
    constructor(quirks: QuirkRegistry, marker: Byte) : this(quirks.entries.toTypedArray(), 26)

    /**
     * With kind 23 the target is the registry's IncorrectJpegMetadataQuirk, which may be null. Any
     * other kind wraps a kind-23 handler, the form stripJpegHeader reads through.
     */
    constructor(quirks: QuirkRegistry, kind: Int) : this(
        if (kind == 23) quirks.get(IncorrectJpegMetadataQuirk::class.java) else DelegatingHandler(quirks, 23),
        kind
    )

    constructor(uri: Uri, activity: SettingsActivity) : this(uri, 4)

    constructor(view: TextView) : this(TextViewHelper(view), 25)

    constructor(view: EditText) : this(EditTextHelper(view), 24)

    companion object {
        @JvmStatic
        @Throws(ImageCaptureException::class)
        fun toJpegPacket(request: JpegRequest): ImagePacket {
            val packet = request.packet
            val image = packet.data as FrameImage
            val cropRect = packet.cropRect
            val bytes = try {
                CameraUtils.yuvToJpeg(image, cropRect, request.quality, packet.rotationDegrees)
            } catch (e: CodecFailedException) {
                throw ImageCaptureException("Failed to encode the image to JPEG.", e)
            }
            val exif = try {
                val stream = ByteArrayInputStream(bytes)
                ExifData(ExifParser(stream))
            } catch (e: IOException) {
                throw ImageCaptureException("Failed to extract Exif from YUV-generated JPEG", e)
            }
            // The JPEG already holds only the cropped area, so the new size is the crop size and
            // the new crop starts at the origin. A crop of (100,50)-(740,530) gives 640x480 and
            // Rect(0,0,640,480).
            val size = Size(cropRect.width(), cropRect.height())
            val rect = Rect(0, 0, cropRect.width(), cropRect.height())
            val transform = packet.transform
            val matrix = Matrix(transform)
            // Shifts the transform into the cropped image's coordinates: with the crop above,
            // source point (100,50) now maps where (0,0) did.
            matrix.postTranslate(-cropRect.left.toFloat(), -cropRect.top.toFloat())
            // The format is fixed here, while stripJpegHeader takes it from the caller.
            return ImagePacket(bytes, exif, 256, size, rect, packet.rotationDegrees, matrix, packet.captureResult)
        }
    }

    override suspend fun updateData(transform: suspend (Any?) -> Any?): Any? {
        return (target as PreferenceStore).updateData { current -> transform(current) }
    }

    override fun apply(input: Any?): ListenableFuture<Any?> {
        return FutureHelpers.immediateFuture((target as MapFunction).apply(input))
    }

    override fun onNewData(value: Any?) {
        (target as ValueConsumer).accept(value)
    }

    override fun onItemClick(position: Int) {
        val owner = target
        when (kind) {
            6 -> {
                val context: Context = owner as EditablePrintCollageSelectActivity
                val intent = Intent(context, ImageEditorActivity::class.java)
                intent.putExtra("printType", 0)
                intent.putExtra("templateIndex", position)
                intent.putExtra("networkPrint", false)
                context.startActivity(intent)
            }
            7 -> {
                val activity = owner as EditablePrintFrameSelectActivity
                if (activity.isClickAllowed(1000)) {
                    Helpers.runWithActivity(activity, IndexedAction(position, 2, activity))
                }
            }
            17 -> {
                val activity = owner as VideoPreviewActivity
                val player = activity.exoPlayer
                if (!player.playWhenReady) {
                    // Seeks only while playback is paused. The frame time goes to seconds, through
                    // Helpers.roundOff, and back to milliseconds.
                    activity.exoPlayer.seekTo(
                        (Helpers.roundOff((activity.frames[position] as VideoFrame).timeMs / 1000.0f) * 1000).toLong()
                    )
                }
            }
            else -> {
                val activity = owner as AlbumListActivity
                // position must index albums, or this throws before finish.
                TypeChecks.checkCast(activity.albums[position])
                activity.finish()
            }
        }
    }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        when (kind) {
            9 -> {
                val chain = target as ChainedFuture
                // A second attach throws here, so each chain takes exactly one completer.
                CameraUtils.checkState(chain.completer == null, "The result can only set once!")
                chain.completer = completer
                // CallbackToFutureAdapter uses the returned value only as a label in its toString.
                return "FutureChain[$chain]"
            }
            else -> {
                val future = target as CombinedFuture
                CameraUtils.checkState(future.completer == null, "The result can only set once!")
                future.completer = completer
                return "ListFuture[$this]"
            }
        }
    }

    /**
     * Shutdown is checked before the picker, so a shut-down channel always gets the delayed
     * transport. With no picker yet, a DeferredTask is queued on the executor and the call still
     * returns the delayed transport.
     */
    fun getTransport(args: PickArgs): ClientLink {
        val picker = (target as ChannelCore).picker
        if ((target as ChannelCore).shutdown.get()) {
            return (target as ChannelCore).delayedTransport
        }
        if (picker == null) {
            (target as ChannelCore).executor.execute(DeferredTask(this, 9))
            return (target as ChannelCore).delayedTransport
        }
        val outcome = picker.pick(args)
        val options = args.options
        // Comparing against true treats a null waitFlag as false. A pick that resolves to no link
        // falls back to the delayed transport.
        val link = LinkResolver.fromPick(outcome, true == options.waitFlag)
        if (link != null) {
            return link
        }
        return (target as ChannelCore).delayedTransport
    }

    override fun onRotationChanged(value: Int) {
        when (kind) {
            5 -> {
                val host = (target as EditorPanel).host
                if (host != null) {
                    (host as ImageEditorActivity).updateRotation(value)
                }
            }
            else -> {
                val bar: ProgressBar =
                    ((target as PreviewSaveToGalleryActivity).binding().content as PreviewSaveToGalleryBinding).rotationSeekBarSaveToGallery
                // Only two cases move the bar. A non-zero bar takes any value but 99, and a bar at
                // 0 goes to 1 when 99 arrives. For example, bar 0 with value 50, or bar 30 with
                // value 99, stays unchanged.
                if (bar.progress != 0 && value != 99) {
                    bar.progress = value
                } else if (bar.progress == 0 && value == 99) {
                    bar.progress = 1
                }
            }
        }
    }

    fun onHistoryItemSelected(position: Int, openPreview: Boolean) {
        val activity = target as ImageHistoryActivity
        if (openPreview) {
            val entity = activity.historyList[position] as PrintHistoryModel
            val intent = Intent(activity, ImageHistoryPreviewActivity::class.java)
            intent.putExtra("image_history_entity", entity)
            activity.startActivity(intent)
        } else {
            // Without openPreview a confirm dialog is shown instead. Its two HistoryAction
            // callbacks share the position and are told apart by 0 and 1.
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

    override val data: ValueFlow
        get() = (target as PreferenceStore).dataFlow

    fun refreshPrintType() {
        val listener = (target as EditorHostHolder).listener
        if (listener != null) {
            val activity = listener as ImageEditorActivity
            val collage = PrintMode.COLLAGE
            if (activity.printType == collage) {
                activity.refreshCollage()
            }
            // refreshCollage always runs before refreshCollageEditor, and the editor refresh also
            // needs collageEdited.
            if (activity.printType == collage && activity.collageEdited) {
                activity.refreshCollageEditor()
            }
        }
    }

    fun updatePrint(index: Int) {
        val listener = (target as EditorHostHolder).listener
        if (listener != null) {
            (listener as ImageEditorActivity).printFragment.scrollToItem(index)
        }
    }

    override fun onAdjustmentChanged(value: Int) {
        when (kind) {
            5 -> {
                val host = (target as EditorPanel).host
                if (host != null) {
                    (host as ImageEditorActivity).updateAdjustment(value)
                }
            }
            else -> ((target as PreviewSaveToGalleryActivity).binding().content as PreviewSaveToGalleryBinding).adjustSeekBar.progress = value
        }
    }

    fun applyPrintState(index: Int, refresh: Boolean, selected: Boolean) {
        val listener = (target as EditorHostHolder).listener
        if (listener != null) {
            val activity = listener as ImageEditorActivity
            // selected takes priority over refresh and also refreshes. refresh alone only
            // refreshes, and neither flag deselects the item.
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

    fun stripJpegHeader(request: JpegRequest, format: Int): ImagePacket {
        val packet = request.packet
        val image = packet.data as FrameImage
        // The target must be a handler made by the QuirkRegistry constructor with kind other than
        // 23, whose own target is the quirk. A null quirk copies the whole plane buffer unchanged.
        val quirk = (target as DelegatingHandler).target as IncorrectJpegMetadataQuirk?
        var start = 0
        var bytes: ByteArray
        if (quirk != null) {
            val buffer: ByteBuffer = image.planes()[0].buffer()
            val capacity = buffer.capacity()
            bytes = ByteArray(capacity)
            buffer.rewind()
            buffer.get(bytes)
            // Both indexes start at 2 to step over the start-of-image marker in bytes 0 and 1.
            var searchIndex = 2
            var markerIndex = 2
            // Walks the JPEG segments looking for the start-of-scan marker; without one, the data is cut at the next FFD8 marker.
            while (true) {
                // Bytes are signed here, so -1 is 0xFF and -38 is the start-of-scan marker byte.
                // The markerIndex + 4 bound keeps both length bytes readable before they are used.
                if (markerIndex + 4 <= capacity && bytes[markerIndex].toInt() == -1) {
                    if (bytes[markerIndex + 1].toInt() != -38) {
                        // A segment length is two big-endian bytes that count themselves but not
                        // the marker, hence the extra 2. For example, FF E1 00 10 at index 2 puts
                        // the next marker at 2 + 16 + 2 = 20.
                        markerIndex += ((bytes[markerIndex + 2].toInt() and 0xff) shl 8 or (bytes[markerIndex + 3].toInt() and 0xff)) + 2
                        continue
                    }
                } else {
                    while (true) {
                        val next = searchIndex + 1
                        if (next > capacity) {
                            start = -1
                            break
                        }
                        if (bytes[searchIndex].toInt() == -1 && bytes[next].toInt() == -40) {
                            start = searchIndex
                            break
                        }
                        searchIndex = next
                    }
                    if (start == -1) {
                        break
                    }
                }
                // When start-of-scan is found, start stays 0, so this only trims the copy to the
                // buffer limit. When the search ends with start at -1, bytes keeps the full
                // capacity copy.
                bytes = Arrays.copyOfRange(bytes, start, buffer.limit())
                break
            }
        } else {
            val buffer: ByteBuffer = image.planes()[0].buffer()
            bytes = ByteArray(buffer.capacity())
            buffer.rewind()
            buffer.get(bytes)
        }
        val exif = packet.exif
        // exif must be set on the incoming packet, or this throws NullPointerException.
        Objects.requireNonNull(exif)
        val size = packet.size
        val transform = packet.transform
        val captureResult = packet.captureResult
        val cropRect = packet.cropRect
        val rotationDegrees = packet.rotationDegrees
        return ImagePacket(bytes, exif, format, size, cropRect, rotationDegrees, transform, captureResult)
    }

    override fun onBindItem(position: Int, itemView: View, item: Any?) {
        // Tracks which view lookup failed so the exception names the right resource.
        var missingViewId = 2131362560
        val owner = target
        when (kind) {
            6 -> {
                val model = item as CollagePrintModel
                val imageView = ViewLookup.findChildViewById(2131362560, itemView) as ImageView?
                if (imageView == null) {
                    val resourceName = itemView.resources.getResourceName(2131362560)
                    throw NullPointerException("Missing required view with ID: " + resourceName)
                }
                itemView as ConstraintLayout
                val thumbnailSmall = model.thumbnailSmall
                val activity = owner as EditablePrintCollageSelectActivity
                imageView.setImageDrawable(
                    CompatHelper.getDrawable(
                        activity,
                        activity.resources.getIdentifier(thumbnailSmall, "drawable", activity.packageName)
                    )
                )
            }
            7 -> {
                val model = item as TemplateModel
                val thumbnailView = ViewLookup.findChildViewById(2131362560, itemView) as ImageView?
                if (thumbnailView != null) {
                    missingViewId = 2131362809
                    val newBadgeView = ViewLookup.findChildViewById(2131362809, itemView) as ImageView?
                    if (newBadgeView != null) {
                        itemView as ConstraintLayout
                        val activity = owner as EditablePrintFrameSelectActivity
                        com.bumptech.glide.b_2.c(activity).c(activity)
                            .d(Uri.parse("file:///android_asset/" + model.thumbnail)).z(thumbnailView)
                        // 0 and 8 are View.VISIBLE and View.GONE, so the badge shows only for new
                        // templates.
                        newBadgeView.visibility = if (model.isNewTemplate) 0 else 8
                        return
                    }
                }
                val resourceName = itemView.resources.getResourceName(missingViewId)
                throw NullPointerException("Missing required view with ID: " + resourceName)
            }
            17 -> {
                val frame = item as VideoFrame
                val activity = owner as VideoPreviewActivity
                try {
                    val thumbnailView = itemView.findViewById<View>(2131363249) as ImageView
                    com.bumptech.glide.b_2.c(activity).c(activity).c(frame.source)
                        .a(ImageRequestOptions().withTransform(ScaleStrategy.CENTER, CropTransform()))
                        .z(thumbnailView)
                } catch (e: Exception) {
                    // Any failure while loading the thumbnail interrupts the thumbnail maker
                    // thread rather than propagating.
                    activity.thumbnailMakerThread.interrupt()
                }
            }
            else -> {
                // Every kind not listed above ends in an exception.
                TypeChecks.checkCast(item)
                throw NullPointerException("model")
            }
        }
    }

    override fun onError(error: Throwable) {
        com.bumptech.glide.e_2.k("ObserverToConsumerAdapter", "Unexpected error in Observable", error)
    }

    fun sendRequest(headers: HeaderSet, payload: ByteArray?) {
        Tracing.begin()
        // A payload marks the stream as GET and is sent base64-encoded as the query. The bytes 1,
        // 2, 3 give "/<fullName>?AQID".
        var path = "/" + (target as OutboundStream).method.fullName
        if (payload != null) {
            (target as OutboundStream).usesGet = true
            path = StringHelpers.builderOf(path, "?").append(BaseEncoding.base64().encode(payload)).toString()
        }
        try {
            // Headers are sent while holding the stream state's lock. Tracing.end runs even if
            // sending throws.
            synchronized((target as OutboundStream).state.lock) {
                StreamState.sendHeaders((target as OutboundStream).state, headers, path)
            }
        } finally {
            Tracing.end()
        }
    }

    override fun toString(): String {
        return when (kind) {
            13 -> super.toString() + "{fragment=" + (target as FragmentEntry) + "}"
            14 -> super.toString() + "{fragment=" + (target as FragmentStateEntry) + "}"
            26 -> {
                // The array holds name and value pairs, printed one pair per line.
                val builder = StringBuilder()
                val entries = target as Array<*>
                // Integer division drops a trailing unpaired name: 5 entries print 2 pairs. Within
                // this loop both index checks always pass.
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

    override fun onStatusChanged(status: PrinterStatus, pattern: ColorPattern?) {
        DebugLog.log("Set ColorPattern : " + status + "(" + pattern + ")")
        // The target runs after the log line, and its return value is discarded.
        @Suppress("UNCHECKED_CAST")
        (target as () -> Any?).invoke()
    }
}
