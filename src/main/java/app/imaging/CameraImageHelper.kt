/*
 * Groups unrelated helpers behind one class. Companion functions resize and rotate an overlay
 * view, build and launch image-picker intents, load frame templates from a JSON asset, and delete
 * emoji spans around the cursor. Instances implement several callback interfaces, and mode decides
 * what apply does: 2 turns a postview packet into a rotated bitmap, 7 wraps a captured image and
 * its request into an ImagePacket, and any other mode returns the input unchanged. An instance
 * built with mode 10 serves as the fallback capture result, whose getters report unknown states, a
 * timestamp of -1 and a null CaptureResult.
 */
package app.imaging

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.camera2.CaptureResult
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.util.Log
import android.util.Size
import android.view.View
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProcessingUtil
import androidx.camera.core.internal.compat.quirk.ImageCaptureRotationOptionQuirk
import androidx.emoji2.text.EmojiSpan
import androidx.fragment.app.Fragment
import com.bumptech.glide.d_2
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.TemplateModel
import com.elsadex.instaxsquarelink.ui.imagepicker.ImageAndVideoSelectionActivity
import org.json.JSONArray
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.min
import app.core.ThreadFactoryUtils
import app.core.QuirkRegistry
import app.core.ImageReaderListener
import app.jalnetec.ui.ExifData
import app.jalnetec.ui.ExifRotationUtils
import app.preview.PrintTypeInfo
import app.ar.helpers.FrameListener
import app.ar.helpers.ResourceEncoder
import app.ar.helpers.LifecycleListener
import app.ar.helpers.ResourceTranscoder
import app.text.ParserConfig
import app.jalnetec.display.PrintContentType
import app.permission.ActionListener
import app.print.BitmapEncoder
import app.print.EncodeOptions
import imagepicker.ui.ImagePickerConfiguration
import imagepicker.ui.DialogStyle
import binding.OverlayBinding
import cameraimage.CapturedImage
import cameraimage.ImageReaderWrapper
import cameraimpl.AeState
import cameraimpl.AfState
import cameraimpl.AutoFocusState
import cameraimpl.CaptureProcessor
import cameraimpl.DefaultCaptureSource
import cameraimpl.ImageCaptureConfig
import camerainternal.ResultImageInfo
import engine.CameraCallbackHolder
import exifio.ExifReader
import packet.GifFileWriter
import gif.AnimatedGif
import gif.GifFrameSource
import imageutil.ImageUtils
import mathutil.MathHelper
import app.editor.ui.TextOverlayManager
import processing.ImagePacket
import app.print.BaseScreenActivity
import app.gesture.ItemHost
import app.gesture2.util.LayoutParamsInfo
import takepicture.CaptureInput
import textinput.BatchEditTarget

/**
 * Static helpers for the image picker, sticker view transforms and emoji deletion,
 * plus several small callbacks whose behaviour is selected by [mode].
 */
class CameraImageHelper(val mode: Int) : CaptureProcessor, BitmapEncoder, ActionListener, ResourceEncoder, FrameListener, ResourceTranscoder, ImageReaderListener {

    companion object {
        /**
         * Mutable shared slot for one helper; it starts null, so every reader must handle the null
         * case.
         */
        var instance: CameraImageHelper? = null

        /**
         * Applies a gesture's size and rotation deltas to the view; with flag true the size is
         * left alone and only the rotation changes.
         */
        fun applyViewTransform(
            view: View?,
            layoutParams: LayoutParamsInfo,
            activity: BaseScreenActivity,
            flag: Boolean
        ) {
            if (view == null) return
            // The same rounded delta is added to both width and height, so a measured 300×200 view
            // with a delta of 12 becomes 312×212.
            val baseWidth = MathHelper.roundToInt(layoutParams.sizeDelta)
            val height = view.measuredHeight + baseWidth
            val width = view.measuredWidth + baseWidth
            // The bounds are widened by twice the dimension resource, which getDimension returns
            // in pixels and toInt truncates.
            val baseRotation = (activity.resources.getDimension(R.dimen.amu_liveness_circle_offset) * 2).toInt()
            val minDim = TextOverlayManager.minSize + baseRotation
            // Resize only while the new size stays within the overlay's allowed range
            if (width <= TextOverlayManager.maxSize + baseRotation && minDim <= width && height >= minDim && !flag) {
                // Only the width is checked against the upper bound; height is checked only
                // against the lower bound.
                view.layoutParams.height = height
                view.layoutParams.width = width
                // The pivot is moved to the new centre so later rotation turns the view about its
                // middle; it is reassigned only when it actually changed.
                val pivotX = view.layoutParams.width / 2.0f
                val pivotY = view.layoutParams.height / 2.0f
                if (view.pivotX != pivotX || view.pivotY != pivotY) {
                    view.pivotX = pivotX
                    view.pivotY = pivotY
                }
            }
            // Rotation is applied even when the resize was rejected or skipped by flag.
            var rotation = view.rotation + layoutParams.rotationDelta
            // Wraps once into -180..180, e.g. 170 + 30 = 200 becomes -160 and -170 - 30 = -200
            // becomes 160; a delta past 360 would stay out of range.
            rotation = if (rotation > 180.0f) rotation - 360.0f else if (rotation < -180.0f) rotation + 360.0f else rotation
            view.rotation = rotation
            // The owner is cast to TextOverlayManager, so the binding must belong to one; the
            // listener sees drag end before the layout request and drag start after it.
            ItemHost.overlayBinding?.let { (it.owner as TextOverlayManager).onResizeListener?.onDragEnd(view) }
            view.requestLayout()
            ItemHost.overlayBinding?.let { (it.owner as TextOverlayManager).onResizeListener?.onDragStart(view) }
        }

        fun createPrintConfig(
            context: Context,
            title: String?,
            networkPrintPickerType: Int
        ): ImagePickerConfiguration {
            // Labels come from string resources, while mediaType is taken unchanged from the
            // caller.
            val config = ImagePickerConfiguration()
            config.momentsLabel = context.getString(R.string.dp_moment)
            config.albumsLabel = context.getString(R.string.album_cancel)
            val cancelText = context.getString(R.string.cancelwork)
            config.cancelText = cancelText
            val titleText = context.resources.getString(R.string.networkPrint)
            config.title = titleText
            config.mediaLabel = titleText
            config.mediaType = networkPrintPickerType
            config.theme = DialogStyle.BASIC2
            // A file name is set only for a non-null title, with ".png" appended, e.g. "card"
            // becomes "card.png".
            if (title != null) config.editImageFileName = "$title.png"
            return config
        }

        /**
         * Reads frames.json from assets and returns a list of TemplateModel.
         */
        fun loadTemplates(context: Context): ArrayList<TemplateModel> {
            // Throws IOException if the asset is missing; the use block below closes the reader
            // and the stream under it.
            val inputStream = context.assets.open("templates/frames.json")
            val jsonString = BufferedReader(InputStreamReader(inputStream, ParserConfig.UTF_8), 8192).use { reader ->
                reader.readText()
            }
            // Malformed JSON throws JSONException, and each array element must be an object or
            // getJSONObject throws; the list keeps the file's order.
            val array = JSONArray(jsonString)
            val list = ArrayList<TemplateModel>()
            for (i in 0 until array.length()) {
                val model = TemplateModel()
                model.setValue(array.getJSONObject(i))
                list.add(model)
            }
            return list
        }

        /**
         * Deletes the emoji spans touching the cursor. With [isBackspace] the counts are
         * measured in code points, keeping surrogate pairs together.
         */
        fun deleteEmojiAtSelection(
            keyboardView: BatchEditTarget,
            editable: Editable?,
            backspaceCount: Int,
            forwardDeleteCount: Int,
            isBackspace: Boolean
        ): Boolean {
            // Stays false unless a span is found and text is actually removed.
            var deleted = false
            // A null editable or a negative count returns false without touching the text.
            if (editable != null && backspaceCount >= 0 && forwardDeleteCount >= 0) {
                val start = Selection.getSelectionStart(editable)
                var end = Selection.getSelectionEnd(editable)
                // Only a collapsed cursor is handled; a range selection returns false.
                if (start != -1 && end != -1 && start == end) {
                    var deletionStart: Int
                    if (isBackspace) {
                        // Walks backward from the cursor counting code points, so a surrogate pair
                        // costs one unit of remaining.
                        var remaining = max(backspaceCount, 0)
                        val len = editable.length
                        deletionStart = -1
                        if (start >= 0 && len >= start && remaining >= 0) {
                            var isSurrogate = false
                            var current = start
                            while (true) {
                                if (remaining == 0) {
                                    deletionStart = current
                                    break
                                }
                                // Reaching index 0 with a pending low surrogate leaves
                                // deletionStart at -1, which makes the whole call return false.
                                current--
                                if (current < 0) {
                                    if (!isSurrogate) deletionStart = 0
                                    break
                                }
                                val ch = editable[current]
                                // A low surrogate seen before must be preceded by its high
                                // surrogate; only the complete pair decrements remaining.
                                if (isSurrogate) {
                                    // Example: for "a😀" with the cursor at 3 and a count of 1,
                                    // index 2 is the low half, index 1 the high half, so
                                    // deletionStart becomes 1.
                                    if (!Character.isHighSurrogate(ch)) break
                                    remaining--
                                    isSurrogate = false
                                } else if (!Character.isSurrogate(ch)) {
                                    remaining--
                                } else if (Character.isHighSurrogate(ch)) {
                                    // A high surrogate reached without its low half is malformed,
                                    // so the walk stops with deletionStart still -1.
                                    break
                                } else {
                                    isSurrogate = true
                                }
                            }
                        }

                        // Mirror of the backward walk: moves forward from the cursor, requiring
                        // each high surrogate to be followed by a low one.
                        var remainingFwd = max(forwardDeleteCount, 0)
                        val len2 = editable.length
                        var deletionEnd = -1
                        if (end >= 0 && len2 >= end && remainingFwd >= 0) {
                            var isSurrogate = false
                            var tempEnd = end
                            while (true) {
                                if (remainingFwd == 0) {
                                    deletionEnd = tempEnd
                                    break
                                }
                                // Running off the end with a pending high surrogate leaves
                                // deletionEnd at -1.
                                if (tempEnd >= len2) {
                                    if (!isSurrogate) deletionEnd = len2
                                    break
                                }
                                val ch = editable[tempEnd]
                                if (isSurrogate) {
                                    if (!Character.isLowSurrogate(ch)) break
                                    remainingFwd--
                                    tempEnd++
                                    isSurrogate = false
                                } else if (!Character.isSurrogate(ch)) {
                                    remainingFwd--
                                    tempEnd++
                                } else if (Character.isLowSurrogate(ch)) {
                                    // A low surrogate met first has no leading half, so the walk
                                    // stops and nothing is deleted.
                                    break
                                } else {
                                    tempEnd++
                                    isSurrogate = true
                                }
                            }
                        }
                        end = deletionEnd
                        // Any malformed pair on either side aborts here before spans are looked
                        // up.
                        if (deletionStart == -1 || end == -1) {
                            return deleted
                        }
                    } else {
                        // Without isBackspace the counts are UTF-16 chars and are clamped to the
                        // text, e.g. cursor 5, counts 2 and 1 give the range 3..6, or 3..length if
                        // shorter.
                        deletionStart = max(start - backspaceCount, 0)
                        end = min(end + forwardDeleteCount, editable.length)
                    }
                    // Only EmojiSpans overlapping the range matter; with none found the text is
                    // left unchanged and false is returned.
                    val spans = editable.getSpans(deletionStart, end, EmojiSpan::class.java)
                    if (!spans.isNullOrEmpty()) {
                        for (span in spans) {
                            val spanStart = editable.getSpanStart(span)
                            val spanEnd = editable.getSpanEnd(span)
                            // The range grows to cover every found span whole, e.g. range 4..5
                            // touching a span at 2..6 deletes 2..6, so no emoji is cut in half.
                            deletionStart = min(spanStart, deletionStart)
                            end = max(spanEnd, end)
                        }
                        val clampedStart = max(deletionStart, 0)
                        val clampedEnd = min(end, editable.length)
                        // The delete is wrapped in a batch edit on the target so the change is
                        // reported as one edit.
                        keyboardView.beginBatchEdit()
                        editable.delete(clampedStart, clampedEnd)
                        keyboardView.endBatchEdit()
                        deleted = true
                    }
                }
            }
            return deleted
        }

        /** Starts ImageAndVideoSelectionActivity with the picker configuration and print options. */
        fun startImageSelection(
            context: Context,
            config: ImagePickerConfiguration?,
            printTypeInfo: PrintTypeInfo?,
            arEditTypeSelected: PrintContentType? = null,
            displayType: PrintContentType? = null
        ) {
            // The configuration goes in a Bundle under "configuration" while the other values are
            // separate extras; null values are still put, and threeDimenModelSelected is always 0.
            val intent = Intent(context, ImageAndVideoSelectionActivity::class.java)
            val extras = Bundle()
            extras.putSerializable("configuration", config)
            intent.putExtras(extras)
            intent.putExtra("paramPrintTypeInfo", printTypeInfo)
            intent.putExtra("paramArEditTypeSelected", arEditTypeSelected)
            intent.putExtra("displayType", displayType)
            intent.putExtra("threeDimenModelSelected", 0)
            context.startActivity(intent)
        }

        /** Starts the image picker for a result (request code 1001). */
        fun startImageSelectionForResult(
            fragment: Fragment,
            config: ImagePickerConfiguration?
        ) {
            // Uses the fragment's activity as the context, so the fragment must be attached when
            // this is called.
            val intent = Intent(fragment.activity, ImageAndVideoSelectionActivity::class.java)
            val extras = Bundle()
            extras.putSerializable("configuration", config)
            intent.putExtras(extras)
            intent.putExtra("paramIsForResult", true)
            // The result comes back to this fragment with request code 1001, and paramIsForResult
            // tells the picker it was opened for a result.
            fragment.startActivityForResult(intent, 1001)
        }
    }

    /**
     * Returns a cached pool with numbered thread names; shutdownExecutor casts its argument back
     * to ExecutorService, so it must receive what this method created.
     */
    override fun createExecutor(): Any = Executors.newCachedThreadPool(ThreadFactoryUtils.createThreadFactory("grpc-okhttp-%d"))

    /**
     * Modes 2 and 7 cast the input to their own packet type and throw ClassCastException for
     * anything else; other modes pass the input through.
     */
    override fun apply(input: Any?): Any? {
        when (mode) {
            2 -> {
                // Converts a postview packet (YUV or JPEG) into a rotated bitmap
                val packet = input as ImagePacket
                var imageReader: ImageReaderWrapper? = null
                try {
                    val format = packet.format
                    val data = packet.data
                    val rotationDegrees = packet.rotationDegrees
                    val bitmap: Bitmap
                    // The branch is chosen by format code: 35 is handled as YUV and 256 as JPEG,
                    // as the error messages show, and any other code is rejected.
                    if (format == 35) {
                        val image = data as CapturedImage
                        // For 90 or 270 degrees the reader is given swapped sides, so a 640×480
                        // image gets a 480×640 reader to hold the rotated output.
                        val swapSize = rotationDegrees % 180 != 0
                        val width = if (swapSize) image.height else image.width
                        val height = if (swapSize) image.width else image.height
                        imageReader = ImageReaderWrapper(androidx.camera.core.ImageReaderProxys.createIsolatedReader(width, height, 1, 2))
                        // The scratch buffer holds four bytes per source pixel, e.g. 640×480×4 =
                        // 1,228,800 bytes.
                        val rgbImage = ImageProcessingUtil.convertYUVToRGB(
                            image, imageReader,
                            ByteBuffer.allocateDirect(image.width * image.height * 4), rotationDegrees,
                            false
                        )
                        // The source image is closed before the null check, so it is released
                        // whether or not conversion succeeded.
                        image.close()
                        if (rgbImage == null) {
                            throw ImageCaptureException(ImageCapture.ERROR_UNKNOWN, "Can't covert YUV to RGB", null)
                        }
                        // The RGB image is closed after being copied into the bitmap; the reader
                        // itself is closed in finally.
                        bitmap = ImageUtils.toBitmap(rgbImage)
                        rgbImage.close()
                    } else {
                        if (format != 256) {
                            throw IllegalArgumentException("Invalid postview image format : " + packet.format)
                        }
                        val image = data as CapturedImage
                        val jpegBitmap = ImageUtils.toBitmap(image)
                        image.close()
                        // The JPEG is decoded unrotated, then rotated with filtering, so 90
                        // degrees turns a 640×480 bitmap into 480×640.
                        val matrix = Matrix()
                        matrix.postRotate(rotationDegrees.toFloat())
                        bitmap = Bitmap.createBitmap(jpegBitmap, 0, 0, jpegBitmap.width, jpegBitmap.height, matrix, true)
                    }
                    return bitmap
                } catch (e: UnsupportedOperationException) {
                    // Conversion errors are rethrown as ImageCaptureException naming the format,
                    // with the original as cause.
                    val formatName = if (packet.format == 35) "YUV" else "JPEG"
                    throw ImageCaptureException(ImageCapture.ERROR_UNKNOWN, "Can't convert $formatName to bitmap", e)
                } finally {
                    imageReader?.close()
                }
            }
            7 -> {
                // Builds a packet from a captured image, reading EXIF for JPEG images
                val captureInput = input as CaptureInput
                val image = captureInput.image
                val request = captureInput.request
                // EXIF is read only for JPEG images; other formats carry a null exif.
                val exif: ExifData? = if (ImageUtils.isJpegFormat(image.format)) {
                    try {
                        val buffer = image.planes[0].buffer
                        // The buffer is rewound before copying so the whole JPEG is read, and
                        // rewound again afterwards so later readers start at the first byte.
                        buffer.rewind()
                        val bytes = ByteArray(buffer.capacity())
                        buffer.get(bytes)
                        val extracted = ExifData(ExifReader(ByteArrayInputStream(bytes)))
                        image.planes[0].buffer.rewind()
                        extracted
                    } catch (e: IOException) {
                        // An unreadable EXIF block becomes a file-I/O capture error.
                        throw ImageCaptureException(ImageCapture.ERROR_FILE_IO, "Failed to extract EXIF data.", e)
                    }
                } else {
                    null
                }
                // When the rotation-option quirk is registered, control falls through to the
                // unrotated packet below even for JPEG.
                if (QuirkRegistry.quirks.get(ImageCaptureRotationOptionQuirk::class.java) != null) {
                    val rotationOption = ImageCaptureConfig.rotationOption
                } else if (ImageUtils.isJpegFormat(image.format)) {
                    ImageUtils.checkNotNull(exif, "JPEG image must have exif.")
                    val size = Size(image.width, image.height)
                    // The remaining rotation is the requested rotation minus what the EXIF already
                    // records, e.g. 90 - 0 = 90 swaps 4000×3000 to 3000×4000.
                    val rotation = request.rotationDegrees - exif!!.rotation
                    val rotatedSize = if (ExifRotationUtils.is90or270(ExifRotationUtils.within360(rotation))) {
                        Size(size.height, size.width)
                    } else {
                        size
                    }
                    // Maps the unrotated image rectangle onto the rotated one; the crop rect and
                    // sensor transform are carried through the same matrix.
                    val matrix = ExifRotationUtils.getRectToRect(
                        rotation, false,
                        RectF(0.0f, 0.0f, size.width.toFloat(), size.height.toFloat()),
                        RectF(0.0f, 0.0f, rotatedSize.width.toFloat(), rotatedSize.height.toFloat())
                    )
                    val cropRectF = RectF(request.cropRect)
                    matrix.mapRect(cropRectF)
                    // Rotation can leave left greater than right or top greater than bottom, so
                    // the mapped rect is sorted before rounding.
                    cropRectF.sort()
                    val cropRect = Rect()
                    cropRectF.round(cropRect)
                    // The packet records the EXIF rotation instead of the request's, since the
                    // crop and size are already in rotated coordinates.
                    val exifRotation = exif.rotation
                    val transform = Matrix(request.sensorToBufferTransform)
                    transform.postConcat(matrix)
                    val captureResult: CaptureProcessor =
                        if (image.imageInfo is ResultImageInfo) (image.imageInfo as ResultImageInfo).captureResult else CameraImageHelper(10)
                    return ImagePacket(image, exif, image.format, rotatedSize, cropRect, exifRotation, transform, captureResult)
                }
                // Non-JPEG images, and JPEG when the quirk applies, keep the request's crop,
                // rotation and transform unchanged.
                val cropRect = request.cropRect
                val captureResult: CaptureProcessor =
                    if (image.imageInfo is ResultImageInfo) (image.imageInfo as ResultImageInfo).captureResult else CameraImageHelper(10)
                val rotationDegrees = request.rotationDegrees
                val transform = request.sensorToBufferTransform
                val size = Size(image.width, image.height)
                if (ImageUtils.isJpegFormat(image.format)) {
                    // A JPEG must still have EXIF here; checkNotNull fails otherwise.
                    ImageUtils.checkNotNull(exif, "JPEG image must have Exif.")
                }
                return ImagePacket(image, exif, image.format, size, cropRect, rotationDegrees, transform, captureResult)
            }
            else -> return input
        }
    }

    override fun getDefaultCaptureSource(): DefaultCaptureSource = DefaultCaptureSource.DEFAULT

    override fun onSurfaceReleased(listener: LifecycleListener) {}

    /**
     * Starts the listener as soon as the surface exists; release does nothing.
     */
    override fun onSurfaceCreated(listener: LifecycleListener) {
        listener.onStart()
    }

    override fun shutdownExecutor(executor: Any) {
        (executor as ExecutorService).shutdown()
    }

    override fun encodeToFile(resource: Any, file: File, options: EncodeOptions): Boolean {
        // The resource must hold an AnimatedGif whose frame loader is a GifFrameSource, or the
        // casts throw.
        val gifDrawable = (resource as CameraCallbackHolder).get() as AnimatedGif
        return try {
            // The decoder's bytes are written as they are, not re-encoded; a read-only view is
            // used so the source buffer is not modified.
            val buffer = (gifDrawable.state.frameLoader as GifFrameSource).decoder.data.asReadOnlyBuffer()
            GifFileWriter.write(buffer, file)
            true
        } catch (e: IOException) {
            // Write failures are logged only when warnings are loggable for the tag, and are
            // reported as false instead of thrown.
            if (Log.isLoggable("GifEncoder", Log.WARN)) Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
            false
        }
    }

    /**
     * -1 marks that no timestamp is known for this fallback result.
     */
    override fun getTimestamp(): Long = -1L

    override fun getAutoFocusState(): AutoFocusState = AutoFocusState.UNKNOWN

    /**
     * Fixed at one for every mode.
     */
    override fun getMaxImageCount(): Int = 1

    override fun getMaxBufferSize(options: EncodeOptions): Int = 1

    override fun getFlashState(): AeState = AeState.UNKNOWN

    override fun getCaptureResult(): CaptureResult? = null

    override fun getTorchState(): AfState = AfState.UNKNOWN
}
