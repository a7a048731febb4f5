/*
 * Routes callbacks from many unrelated screens and services through one class. Each instance is
 * built by a constructor that fixes an integer tag and stores two untyped collaborators, target
 * and scope. Each interface method then casts those two fields to the types its role expects, so
 * calling a method on an instance built for another role fails with a ClassCastException. The tag
 * is read by the tag-only constructor, onFailure and onSuccess to choose behaviour. Beyond
 * forwarding, the class frames a photo for saving, hex-encodes AES output, validates headers into
 * a flat name/value list and decodes animated WebP drawables.
 */
package app.dispatch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.Paint
import android.graphics.SurfaceTexture
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat
import androidx.camera.core.impl.DeferrableSurface
import androidx.constraintlayout.widget.ConstraintLayout
import views.ViewFinder
import app.callbacks.FlagResetCallback
import app.util.PacketParser
import app.ar.tools.DispatchTask
import binding.CarouselItemBinding
import app.color.ColorPickerMode
import colorpicker.ColorPickerListener
import compat.ColorCompat
import com.bumptech.glide.Glide
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase_Impl
import com.elsadex.instaxsquarelink.ui.customviews.CircularSeekBar
import com.elsadex.instaxsquarelink.ui.dynamiclink.DynamicLinkDownloaderActivity
import com.elsadex.instaxsquarelink.ui.print_history.PreviewSaveToGalleryActivity
import com.google.common.base.Preconditions
import com.dordato.texteditor.texteditor.components.AutoResizeTextView
import app.animation.AnimationHelper
import app.imageeditor.ui.ColorPanelController
import app.imageeditor.ui.ImageCorrectionMenu
import app.imageeditor.ui.NoArgCallback
import app.imageeditor.ui.ScreenActionHandler
import app.imageeditor.ui.TextEditPanel
import com.bumptech.glide.load.Options
import app.printer.WeldevikInfo
import app.download.ActivityController
import drawables.AnimatedDrawableHolder
import app.weldevik.WeldevikError as InstaxError
import app.jalnetec.display.ErrorCatalog
import androidx.camera.core.impl.utils.futures.FutureCallback
import imageoptions.ImageRequestOptions
import app.jalnetec.state.DialogUtils
import app.jalnetec.state.FilterMode
import app.adapter.ItemListener
import app.bluetooth.WeldevikCommandSender
import app.bluetooth.PrinterResultListener
import app.bluetooth.PrinterStatus
import app.jalnetec.util.WeldevikUtils
import results.ResultCallback
import app.crop.DispatchRunnable
import app.dispatch.EntityDeletion as EntityAdapter
import app.crop.SeekBarCallbacks
import bluetooth.service.ServiceCallback
import stats.StatsHandler
import app.editor.ui.ColorTarget
import app.editor.ui.TextOverlayManager
import com.bumptech.glide.load.resource.DefaultOnHeaderDecodedListener
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * One object implements every listener interface here, so a single instance can be handed to
 * whichever component needs it; only the methods matching the constructor that built it will find
 * the right types in target and scope.
 */
class Dispatcher : ResultCallback, ItemListener, SeekBarCallbacks, PrinterResultListener,
    CarouselItemBinding, FutureCallback<Any?>, ColorPickerListener {

    /**
     * Fixed at construction and never changed; the tag-only constructor, onFailure and onSuccess
     * branch on it, while every other method ignores it.
     */
    @JvmField
    val tag: Int

    /**
     * Primary collaborator for the instance's role, for example an ImageCorrectionMenu, a
     * CameraManager, a SecretKeySpec or an ActivityController; null until a constructor sets it.
     */
    @JvmField
    var target: Any? = null

    /**
     * Secondary collaborator, for example the activity that shows dialogs, a ServiceCallback, a
     * ScheduledFuture or the mutable header list used by addHeader.
     */
    @JvmField
    var scope: Any? = null

    // Tag 19, a cell of the icon collection's emoji grid: the root (target) and its text view.
    val payload: Any? get() = scope

    /**
     * Leaves target and scope null, so only methods that read neither field, such as the seek-bar
     * tracking callbacks, work on such an instance.
     */
    constructor(tag: Int, flag: Boolean) {
        this.tag = tag
    }

    constructor(scope: Any?, tag: Int, target: Any?, flag: Boolean) {
        this.tag = tag
        this.scope = scope
        this.target = target
    }

    constructor(target: Any?, scope: Any?, tag: Int) {
        this.tag = tag
        this.target = target
        this.scope = scope
    }

    /**
     * Tag 0 role: target holds the database and scope an EntityAdapter created over the same
     * database with argument 0.
     */
    constructor(database: WeldevikDataBase_Impl) {
        tag = 0
        target = database
        scope = EntityAdapter(database, 0)
    }

    /**
     * Tag 23 role used by getCharacteristics: target is the platform camera service, looked up by
     * its service name, and scope keeps the holder.
     */
    constructor(context: Context, holder: DispatchHolder2) {
        tag = 23
        target = context.getSystemService("camera") as CameraManager
        scope = holder
    }

    constructor(
        rootLayout: ConstraintLayout,
        firstOption: RadioButton,
        firstButton: Button,
        secondButton: Button,
        secondOption: RadioButton,
        webView: WebView,
    ) {
        // Only the first radio button and the web view are stored; the remaining views are
        // accepted without being kept.
        tag = 18
        target = firstOption
        scope = webView
    }

    /**
     * Tag 6 role used by cancelPending; Preconditions.checkNotNull throws a NullPointerException
     * carrying "runnable" or "future" if either argument is null, so both fields are never null
     * afterwards.
     */
    constructor(task: Any?, future: ScheduledFuture<*>?) {
        tag = 6
        target = Preconditions.checkNotNull(task, "runnable")
        scope = Preconditions.checkNotNull(future, "future")
    }

    constructor(editText: EditText) {
        tag = 8
        target = editText
        // Emoji-aware editing installs emoji2's own text watcher and editable factory, which
        // are internal to that library.
        internalToEmoji2()
    }

    private fun internalToEmoji2() {
        throw UnsupportedOperationException("emoji2's edit-text watcher is internal to emoji2")
    }

    /**
     * The tag selects what is built: 15 prepares AES key material for encrypt, 25 starts a stats
     * thread, and any other value creates two zeroed counters.
     */
    constructor(tag: Int) {
        this.tag = tag
        when (tag) {
            // Both the key and the IV are made from the same bytes, so each is 16 bytes long, the
            // length AES-128 and the CBC block need.
            15 -> {
                val charset = Charsets.UTF_8
                val bytes = "AES_KEY_16_BYTES".toByteArray(charset)
                target = SecretKeySpec(bytes, "AES")
                val ivBytes = "AES_KEY_16_BYTES".toByteArray(charset)
                scope = IvParameterSpec(ivBytes)
                return
            }

            // scope is an empty map, and target is a handler that runs on its own thread and
            // receives this instance and the value 4.
            25 -> {
                scope = HashMap<Any?, Any?>()
                val thread = HandlerThread("PostHog-Stats", 10)
                // The thread has to be started before its looper is read, because
                // HandlerThread.getLooper returns null for a thread that has not started.
                thread.start()
                val looper = thread.looper
                target = StatsHandler(looper, this, 4)
                return
            }

            else -> {
                // Two independent AtomicLong values, both starting at 0, held in target and scope.
                target = AtomicLong()
                scope = AtomicLong()
                return
            }
        }
    }

    override fun onStartTracking(circularSeekBar: CircularSeekBar) = AnimationHelper.onSeekStart(
        circularSeekBar
    )

    /**
     * Reports an invalid-image failure with code (1046); the FlagResetCallback gets argument 1
     * here, whereas showErrorMessage passes 0.
     */
    override fun showErrorDialog() {
        val activity = scope as DynamicLinkDownloaderActivity
        activity.showMessageDialog(
            PacketParser.parseMessage(
                activity.getString(R.string.image_invalid_msg),
                "(1046)"
            ), FlagResetCallback(target as ActivityController, 1)
        )
    }

    /**
     * Maps positions 0 to 3 onto the four filter modes; any other position falls back to NONE, but
     * the raw position is still forwarded. For example position 7 yields (NONE, 7).
     */
    override fun onItemSelected(position: Int) {
        val source = when (position) {
            0 -> FilterMode.NONE
            1 -> FilterMode.MONOCHROME
            2 -> FilterMode.SEPIA
            3 -> FilterMode.AUTO
            else -> FilterMode.NONE
        }
        // The menu's selected mode is stored before its adapter is notified, so rebound rows read
        // the new mode. The callback in scope runs only after that.
        val brightnessMenu = target as ImageCorrectionMenu
        brightnessMenu.fgIconType = source
        brightnessMenu.onBrightnessChanged?.notifyDataSetChanged()
        (scope as (Any?, Any?) -> Any?).invoke(source, position)
    }

    fun onStateUpdate(varLbStateInfo: Any?) {
        // A gRPC load balancer's subchannel state; gRPC is not part of this build.
        throw UnsupportedOperationException("gRPC load balancing is not in this build")
    }

    fun onError(call: Any?, e: Throwable) {
        // Retrofit's callback hand-off to its executor; Retrofit is not part of this build.
        throw UnsupportedOperationException("Retrofit callbacks are not in this build", e)
    }

    override fun onProgressChanged(
        circularSeekBar: CircularSeekBar, progress: Int, fromUser: Boolean
    ) {
        // Only changes made by dragging are handled, so setting progress in code does not
        // re-trigger text resizing or the transform.
        if (fromUser) {
            val editPanel = target as TextEditPanel
            val seekbarsPanel = editPanel.textEditor.activeView
            // With no active text view, the label reset is skipped, but the colour panel's
            // transform still runs.
            if (seekbarsPanel != null) {
                (seekbarsPanel.findViewById<View>(R.id.txtEditorCanvasLabelWidthTxv) as AutoResizeTextView).resetTextSizeLimits()
            }
            (scope as ColorPanelController).applyTransform()
        }
    }

    override fun onStopTracking(circularSeekBar: CircularSeekBar) = AnimationHelper.onSeekEnd(
        circularSeekBar
    )

    fun onResult(call: Any?, result: Any?) {
        // Retrofit's callback hand-off to its executor; Retrofit is not part of this build.
        throw UnsupportedOperationException("Retrofit callbacks are not in this build")
    }

    /**
     * The type argument is ignored; the three strings are passed on with a fixed true flag.
     */
    override fun saveRecord(
        type: Int, colorPaired: String, alliances: String, colorUnpaired: String
    ) {
        (target as ActivityController).report(true, colorPaired, alliances, colorUnpaired)
    }

    override fun showErrorMessage(errorCode: Int) {
        // Only code 1002 gets the network-error text; every other code, including unknown ones,
        // gets the generic error text.
        val errorMessageId: Int = when (errorCode) {
            WELDEVIK_ERROR_NETWORK -> R.string.network_error_msg
            else -> R.string.error_msg
        }
        val activity = scope as DynamicLinkDownloaderActivity
        activity.showMessageDialog(
            com.google.android.gms.internal.mlkit_vision_text_common.a_2.h(
                errorCode, activity.getString(errorMessageId), " (", ")"
            ), FlagResetCallback(target as ActivityController, 0)
        )
    }

    /**
     * The device info is stored on the command sender before the service callback is told, so the
     * callback already sees the sender updated.
     */
    override fun onModel(model: Any?) {
        val varWeldevikDeviceInfo = model as WeldevikInfo
        (target as WeldevikCommandSender).deviceInfo = varWeldevikDeviceInfo
        (scope as ServiceCallback).onModel(varWeldevikDeviceInfo)
    }

    /**
     * Passing false lets a run that has already started finish instead of interrupting it.
     */
    fun cancelPending() {
        // gRPC's scheduled handle also marks its runnable cancelled; gRPC is not in this build.
        (scope as ScheduledFuture<*>).cancel(false)
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, and then
     * nothing is applied and the callback is not run.
     */
    override fun onColorPicked(hex: String) {
        val color: Int = Color.parseColor(hex)
        // The picked colour goes to the text when the overlay's selected option is TEXT_COLOR, and
        // to the text background for any other option.
        if ((target as TextOverlayManager).selectedOption == ColorTarget.TEXT_COLOR) {
            (target as TextOverlayManager).setTextColor2(
                color, ColorPickerMode.IMAGE_DROPPER, null
            )
        } else {
            (target as TextOverlayManager).setTextBackgroundColor(
                color, ColorPickerMode.IMAGE_DROPPER, null
            )
        }
        (scope as NoArgCallback).invoke()
    }

    /**
     * Binds one filter row: a missing icon, other or title child throws a NullPointerException
     * naming that view's resource ID.
     */
    override fun onItemClick(position: Int, view: View, item: Any?) {
        val titleText = item as String
        val icon = ViewFinder.findChildViewById(R.id.icon, view) as ImageView? ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(R.id.icon)
            )
        )
        val other = ViewFinder.findChildViewById(R.id.other, view) as ImageView? ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(R.id.other)
            )
        )
        val title = ViewFinder.findChildViewById(R.id.title, view) as TextView? ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                view.resources.getResourceName(R.id.title)
            )
        )

        val itemView = view as ConstraintLayout
        title.text = titleText
        val colorBrightnessMenu = target as ImageCorrectionMenu
        val isBrightness = titleText == colorBrightnessMenu.context.getString(R.string.auto_adjust)
        val context = colorBrightnessMenu.context
        // The icon is chosen by comparing the title with localized strings, so the row's title
        // must come from the same resources. Any title that matches none of them gets the vintage
        // icon.
        val iconRes: Int = if (isBrightness) {
            R.drawable.round_auto_fix_normal_black_24
        } else if (titleText == context.getString(R.string.monochrome)) {
            R.drawable.round_filter_b_and_w_black_24
        } else if (titleText == context.getString(R.string.auto)) {
            R.drawable.img_auto
        } else {
            R.drawable.round_filter_vintage_black_24
        }
        Glide.with(context).`as`(Drawable::class.java).load(iconRes)
            .apply(ImageRequestOptions().withDefaults()).into(icon)
        // The marker view is shown only on the row whose position equals the numeric value of the
        // menu's current mode. INVISIBLE keeps its space, so rows do not shift when the selection
        // moves.
        if (position == colorBrightnessMenu.fgIconType.value) {
            other.visibility = View.VISIBLE
        } else {
            other.visibility = View.INVISIBLE
        }
        // Renders the icon in a software layer with an antialiasing, bitmap-filtering paint.
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        icon.setLayerType(View.LAYER_TYPE_SOFTWARE, paint)
    }

    /**
     * Returns the photo set inside the frame template, or null after reporting why. When
     * imageFromAsset is true, scope is parsed as a URI and resolved to a file; otherwise it is
     * used as a path.
     */
    fun loadWeldevikBitmap(imageFromAsset: Boolean): Bitmap? {
        val activity = target as PreviewSaveToGalleryActivity
        val filePath = scope as String
        val origImgFile: File = if (imageFromAsset) {
            val uri = Uri.parse(filePath)
            AnimationHelper.fileFromUri(uri)
        } else {
            File(filePath)
        }
        val origImageBitmap = DialogUtils.decodeFile(origImgFile)
        if (origImageBitmap != null) {
            // A failure to read the template is reported as an invalid image and yields null.
            // Execution then falls through, so a second report for the failed frame creation
            // follows.
            val bitmapSampleFrame: Bitmap? = try {
                activity.assets.open("saveToGallery/icon_template_sqsize_print.png").use { inputStream ->
                    BitmapFactory.decodeStream(inputStream)
                }
            } catch (e: IOException) {
                WeldevikUtils.reportFailure(
                    ErrorCatalog.INVALID_IMAGE,
                    "isValidBitmap : Bitmap decodeFile exception [" + e.message + "]"
                )
                null
            }
            if (bitmapSampleFrame != null) {
                // The photo is scaled to the frame's window and drawn underneath the frame
                val scaledBitmap = Bitmap.createScaledBitmap(origImageBitmap, 632, 632, true)
                val width = bitmapSampleFrame.width
                val height = bitmapSampleFrame.height
                val config = bitmapSampleFrame.config
                // The result takes the template's size and pixel format, falling back to ARGB_8888
                // when the template reports no format.
                val resultBitmap = Bitmap.createBitmap(width, height, config ?: Bitmap.Config.ARGB_8888)
                val canvas = Canvas(resultBitmap)
                // White is painted first, so any area covered by neither the photo nor an opaque
                // part of the frame shows white.
                canvas.drawColor(ColorCompat.getColor(activity, R.color.colorWhite))
                canvas.drawBitmap(scaledBitmap, 224.0f, 177.0f, null)
                canvas.drawBitmap(bitmapSampleFrame, 0f, 0f, null)
                return resultBitmap
            }
            WeldevikUtils.reportFailure(
                ErrorCatalog.IMAGE_WITH_FRAME_CREATION_FAILED,
                "Print Gallery image saving failed; Bitmap loading failed from asset folder"
            )
        } else {
            WeldevikUtils.reportFailure(
                ErrorCatalog.IMAGE_WITH_FRAME_CREATION_FAILED,
                "Print Gallery image saving failed; Cannot decode image to bitmap"
            )
        }
        return null
    }

    override fun onFailure(e: Throwable) {
        // Tag 21 has its own failure path; every other instance treats a failed future as an error
        // and rethrows the cause wrapped in IllegalStateException.
        when (tag) {
            21 -> throw UnsupportedOperationException("Camera2 session configuration callbacks are internal to CameraX", e)

            else -> throw IllegalStateException(
                "Future should never fail. Did it get completed by GC?", e
            )
        }
    }

    override fun onSuccess(result: Any?) {
        when (tag) {
            21 -> throw UnsupportedOperationException("Camera2 session configuration callbacks are internal to CameraX")

            else -> {
                (target as Surface).release()
                (scope as SurfaceTexture).release()
                return
            }
        }
    }

    /**
     * Returns lowercase hex of the ciphertext, null after logging and reporting code 2108 on any
     * exception, or an empty string if doFinal yields null. Only an instance built with tag 15 has
     * the key and IV this needs.
     */
    fun encrypt(bytes: ByteArray?): String? {
        try {
            // With NoPadding the input must be a whole number of 16-byte blocks; otherwise doFinal
            // throws, and the catch below turns that into null.
            val cipher = Cipher.getInstance("AES/CBC/NoPadding")
            cipher.init(
                Cipher.ENCRYPT_MODE,
                (target as SecretKeySpec),
                scope as IvParameterSpec
            )
            val buf: ByteArray? = cipher.doFinal(bytes)
            return if (buf != null) {
                val builder = StringBuffer(buf.size * 2)
                for (value in buf) {
                    // Each byte becomes two characters, high nibble first. Masking with 15 removes
                    // sign extension: byte -1 gives toInt() -1, and both -1 shr 4 and 15 and -1
                    // and 15 are 15, so "ff".
                    builder.append("0123456789abcdef"[value.toInt() shr 4 and 15])
                    builder.append("0123456789abcdef"[value.toInt() and 15])
                }
                builder.toString()
            } else {
                ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            WeldevikUtils.reportError(
                2108,
                "AESEncryption : " + e.message
            )
            return null
        }
    }

    /**
     * Needs an instance built by the tag 23 constructor, and rethrows the platform
     * CameraAccessException as the compat type.
     */
    @Throws(CameraAccessExceptionCompat::class)
    fun getCharacteristics(s: String): CameraCharacteristics {
        try {
            return (target as CameraManager).getCameraCharacteristics(s)
        } catch (th: CameraAccessException) {
            throw CameraAccessExceptionCompat.toCameraAccessExceptionCompat(th)
        }
    }

    @Throws(CameraAccessExceptionCompat::class)
    fun getSessions(): Set<*> {
        return Collections.emptySet<Any>()
    }

    /**
     * Validates a header and stores it in scope, a list where names and values alternate. Any
     * existing entries with the same name, compared without case, are replaced.
     */
    fun addHeader(str: String, str2: String?) {
        val headerProvider = scope as MutableList<Any?>
        val headerName = str
        // The name is checked before the value, so an invalid name is reported even when the value
        // is null.
        if (headerName.isEmpty()) {
            throw IllegalArgumentException("name is empty")
        }
        val length = headerName.length
        for (i in 0 until length) {
            val charAt = headerName[i]
            // Allowed characters run from 0x20 to 0x7e; control characters, DEL and all non-ASCII
            // characters are rejected with their position in the message.
            if (charAt <= '\u001f' || charAt >= '\u007f') {
                throw IllegalArgumentException(
                    String.format(
                        Locale.US,
                        "Unexpected char %#04x at %d in header name: %s",
                        Integer.valueOf(charAt.code), Integer.valueOf(i), headerName
                    )
                )
            }
        }
        if (str2 != null) {
            val str3 = str2
            val length2 = str3.length
            for (i2 in 0 until length2) {
                val charAt2 = str3[i2]
                if (charAt2 <= '\u001f' || charAt2 >= '\u007f') {
                    throw IllegalArgumentException(
                        String.format(
                            Locale.US,
                            "Unexpected char %#04x at %d in header value: %s",
                            Integer.valueOf(charAt2.code), Integer.valueOf(i2), str3
                        )
                    )
                }
            }
            val namesAndValues = headerProvider
            var i3 = 0
            // Names and values alternate; drop every existing entry with this name
            while (true) {
                if (i3 >= namesAndValues.size) {
                    break
                } else if (headerName.equals(namesAndValues[i3] as String, ignoreCase = true)) {
                    namesAndValues.removeAt(i3)
                    namesAndValues.removeAt(i3)
                    i3 -= 2
                }
                i3 += 2
            }
            namesAndValues.add(headerName)
            // The stored value has leading and trailing characters at or below a space trimmed;
            // the name is stored as given.
            namesAndValues.add(str2.trim { it <= ' ' })
            return
        }
        throw IllegalArgumentException("value == null")
    }

    @Throws(CameraAccessExceptionCompat::class)
    fun openCamera2(
        str: String, executor: Any?, stateCallback: CameraDevice.StateCallback
    ) {
        // The camera is opened through CameraX's executor-wrapping state callback, which is
        // internal to CameraX.
        throw UnsupportedOperationException("CameraX's camera-open wrapper is internal to CameraX")
    }

    fun registerAvailability(
        executor: Any?,
        category: Any?,
    ) {
        // Availability callbacks are wrapped by CameraX's executor-bound wrapper, internal to CameraX.
        throw UnsupportedOperationException("CameraX's availability wrapper is internal to CameraX")
    }

    /**
     * Passes the printer status and error straight to the service callback held in scope.
     */
    override fun onResult(status: PrinterStatus, error: InstaxError?) {
        (scope as ServiceCallback).onResult(status, error)
    }

    fun unregisterAvailability(availabilityCallback: CameraManager.AvailabilityCallback?) {
        // The registered callback is CameraX's executor-bound wrapper, internal to CameraX.
        throw UnsupportedOperationException("CameraX's availability wrapper is internal to CameraX")
    }

    companion object {
        private const val WELDEVIK_ERROR_NETWORK = 1002

        @JvmStatic
        @Throws(IOException::class)
        fun decodeAnimatedWebp(
            source: ImageDecoder.Source,
            encodedWebpWidth: Int,
            encodedWebpHeight: Int,
            requestedSize: Options?,
        ): AnimatedDrawableHolder {
            // The header listener receives the encoded size and the requested options. Passing
            // null options throws a NullPointerException before any decoding starts.
            val ind = ImageDecoder.decodeDrawable(
                source,
                DefaultOnHeaderDecodedListener(
                    encodedWebpWidth,
                    encodedWebpHeight,
                    requestedSize!!
                )
            )
            // Sources that do not decode to an animated drawable, such as a still image, are
            // rejected with an IOException instead of being wrapped.
            if (ind !is AnimatedImageDrawable) {
                throw IOException(
                    "Received unexpected drawable type for animated webp, failing: $ind"
                )
            }
            return AnimatedDrawableHolder(ind, 0)
        }
    }
}
