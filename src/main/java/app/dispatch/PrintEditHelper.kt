/*
 * Combines many unrelated roles in one class. The integer kind selects the role, and the untyped
 * slots primary, secondary and tertiary hold that role's collaborators, which are cast back at
 * each use. The roles are a Glide object pool, a Glide image-header reader and decoder over a
 * rewindable file descriptor, a drawable-to-bytes transcoder, and printer-result handlers in which
 * onModel stores data that onResult later reads. The rest are list-item binders for an AR edit
 * screen, camera output-size correction with per-format caching, and an emoji scanner that walks a
 * metadata tree and caches glyph checks. A method called on a helper built for a different kind
 * fails at those casts.
 */
package app.dispatch

import app.ralnelio.ArEditActionDispatcher
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.hardware.camera2.params.StreamConfigurationMap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.text.Editable
import android.text.Selection
import android.util.Log
import android.util.Size
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.camera2.internal.compat.quirk.ExcludedSupportedSizesQuirk
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedOutputSizeQuirk
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.emoji2.text.EmojiSpan
import androidx.emoji2.text.d_2
import androidx.emoji2.text.k_2
import androidx.emoji2.text.n_2
import androidx.emoji2.text.q_2
import androidx.recyclerview.widget.RecyclerView
import app.ar.ArEditItem
import core.AppContext
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import bitmap.ImageTypeParser
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream
import bluetooth.service.BluetoothService
import bluetooth.service.DelayedResponse
import bluetooth.service.PrinterInfoEvent
import bluetooth.service.ServiceAction
import app.device.connection.CallbackHolder
import binding.CarouselItemBinding
import com.bumptech.glide.util.Preconditions
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase_Impl
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import app.camera.CameraCompatHolder
import app.ar.editors.IconChangeHandler
import app.emoji.processing.EmojiProcessor
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import app.db.entity.FgIconEntity
import app.weldevik.WeldevikError as InstaxError
import app.callelix.EventBus
import factory.PoolFactory
import com.bumptech.glide.util.pool.FactoryPools.Poolable as PoolableItem
import app.runtime.TextMatchFilter
import functions.Producer
import com.bumptech.glide.load.resource.gif.GifDrawable
import androidx.core.graphics.PaintCompat
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Collections
import kotlin.jvm.internal.Ref
import anchor.AppCallbacks
import com.bumptech.glide.load.ImageHeaderParser
import app.logging.Logger2 as AppLog
import app.ar.types.ActionType
import app.printer.PrinterInfo
import app.jalnetec.util.WeldevikUtils
import app.printer.PrinterStatusBuilder
import app.pool.SynchronizedPool
import pool.Transcoder
import app.crop.DispatchAction
import app.dispatch.RalneLioInsertion as TemplateItem
import app.dispatch.UpdateStatements as DatabaseStatement
import app.bluetooth.WeldevikCommandSender as PrinterCommander
import app.bluetooth.PrinterResultCallback
import app.bluetooth.PrinterResultListener
import app.bluetooth.PrinterStatus
import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import app.ar.runner.ActivityRunner
import app.animation.AnimationHelper
import androidx.core.util.Pools
import app.imageeditor.ui.AdapterCallbacks
import app.imageeditor.ui.PrintController
import app.imageeditor.ui.SelectableAdapter
import views.ViewLookup

// Shared implementation; which role it plays is selected by [kind].
class PrintEditHelper
    : Pools.Pool<Any?>,
    PrinterResultCallback,
    Transcoder,
    PrinterResultListener,
    CarouselItemBinding,
    AdapterCallbacks,
    ImageTypeParser {
    // Fixed at construction. onResult, onModel, onItemAction and onItemChanged branch on it, and
    // the other methods assume the constructor for their role was used.
    @JvmField
    val kind: Int

    // First role-specific collaborator; its type depends on kind, for example the parser list for
    // kind 15 or the ObjectRef that onModel fills for printer results.
    @JvmField
    var primary: Any? = null

    // Second role-specific collaborator, for example the ArrayPool for kind 15 or the PoolFactory
    // for kind 5.
    @JvmField
    var secondary: Any? = null

    // Third role-specific collaborator, for example the descriptor rewinder for kind 15, the
    // SynchronizedPool for kind 5, or the per-format size cache for kind 14.
    @JvmField
    var tertiary: Any? = null

    // Builds an empty helper of kind 3. With the printer callbacks it takes the else branches, so
    // the slots must be filled before use.
    constructor() : this(null, 3, null, null)

    // Every other constructor delegates here. The slots are assigned before the delegating
    // constructor's body runs, so those bodies can already rely on them.
    constructor(secondary: Any?, kind: Int, primary: Any?, tertiary: Any?) {
        this.kind = kind
        this.secondary = secondary
        this.primary = primary
        this.tertiary = tertiary
    }

    // Kind 0. The database becomes secondary, and two helpers built from it fill primary and
    // tertiary.
    constructor(database: WeldevikDataBase_Impl) : this(database, 0, null, null) {
        primary = TemplateItem(database, 5)
        tertiary = DatabaseStatement(database, 4)
    }

    // Kind 10, produced by bind: the container goes in secondary and the two image views in
    // primary and tertiary. The layout parameter itself is not stored.
    constructor(imageView: ImageView, imageView2: ImageView, layout: ConstraintLayout, container: ConstraintLayout) : this(container, 10, imageView, imageView2)

    // Kind 9: the secondary button, primary button and edit text fill secondary, primary and
    // tertiary; the layout and first button are not kept.
    constructor(layout: ConstraintLayout, button: Button, secondaryButton: Button, primaryButton: Button, editText: EditText) : this(secondaryButton, 9, primaryButton, editText)

    // Kind 14 for getOutputSizes2. The corrector becomes primary, an empty per-format size cache
    // becomes tertiary, and the stream map is wrapped in a holder in secondary.
    constructor(map: StreamConfigurationMap, streamUtils: StreamUtils) : this(null, 14, streamUtils, HashMap<Int, Array<Size>?>()) {
        HashMap<Any, Any>()
        HashMap<Any, Any>()
        secondary = CameraCompatHolder(map, 13)
    }

    // Kind 4. Note the swap: the second argument becomes secondary and the first becomes primary.
    constructor(consumerA: Any?, consumerInfo: Any?) : this(consumerInfo, 4, consumerA, null)

    // Kind 7 for emoji scanning. The card listener is primary (its rootNode drives
    // processEmojiText), and the d_2 is tertiary, which hasGlyph reads.
    constructor(cardListener: CardImageListener, appCallbacks: AppCallbacks, emojiCallbacks: d_2, set: Set<*>) : this(appCallbacks, 7, cardListener, emojiCallbacks) {
        if (!set.isEmpty()) {
            // Each entry is an array of code points turned into a string and scanned once. A
            // maximum count of 1 and processing already-present emoji mean every entry reaches its
            // filter whether or not a glyph exists. This works only because primary was already
            // set by the delegated constructor.
            for (codePoints in set as Set<IntArray>) {
                val text = String(codePoints, 0, codePoints.size)
                val filter = TextMatchFilter(text, 1)
                this.processEmojiText(text, 0, text.length, 1, true, filter)
            }
        }
    }

    // Kind 5 object pool: acquire and release use the pool in tertiary, the factory in secondary
    // and the callbacks in primary.
    constructor(pool: SynchronizedPool, poolFactory: PoolFactory, appCallbacks: AppCallbacks) : this(poolFactory, 5, appCallbacks, pool)

    // Kind 15 for getImageType, getOrientation and decodeBitmap. A null pool or parser list fails
    // here rather than later at a cast.
    constructor(descriptor: ParcelFileDescriptor, parsers: ArrayList<*>?, arrayPool: ArrayPool?) : this(null, 15, null, null) {
        Preconditions.checkNotNull(arrayPool, "Argument must not be null")
        secondary = arrayPool
        Preconditions.checkNotNull(parsers, "Argument must not be null")
        primary = parsers
        tertiary = ParcelFileDescriptorRewinder(descriptor)
    }

    // Kind 11: the arguments are stored in reverse order, sink in secondary, decoder in primary
    // and loader in tertiary.
    constructor(loader: Any?, decoder: Any?, sink: Any?) : this(sink, 11, decoder, loader)

    companion object {
        // Checks five required child views in a fixed order. id always holds the view currently
        // being checked, so when one is missing the thrown exception names that exact view's
        // resource. Only when all five exist is a kind-10 helper returned; the root view itself
        // must be a ConstraintLayout and serves as both layout arguments.
        @JvmStatic
        fun bind(view: View): PrintEditHelper {
            var id = 2131361890
            if (ViewLookup.findChildViewById(2131361890, view) as TextView? != null) {
                id = 2131361891
                if (ViewLookup.findChildViewById(2131361891, view) as TextView? != null) {
                    val layout = view as ConstraintLayout
                    id = 2131363134
                    val firstImage = ViewLookup.findChildViewById(2131363134, view) as ImageView?
                    if (firstImage != null) {
                        id = 2131363140
                        val secondImage = ViewLookup.findChildViewById(2131363140, view) as ImageView?
                        if (secondImage != null) {
                            id = 2131363141
                            if (ViewLookup.findChildViewById(2131363141, view) as TextView? != null) {
                                return PrintEditHelper(firstImage, secondImage, layout, layout)
                            }
                        }
                    }
                }
            }
            // Reached only after the first failed lookup, with id still pointing at the missing
            // view.
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }

        /**
         * Deletes a whole emoji span when the cursor sits at its start
         * (forward delete), at its end (backward delete) or inside it.
         */
        @JvmStatic
        fun handleDelete(editable: Editable, event: KeyEvent, forwardDelete: Boolean): Boolean {
            // Any held modifier (shift, ctrl, alt and so on) leaves the key to normal handling.
            if (!KeyEvent.metaStateHasNoModifiers(event.metaState)) {
                return false
            }
            val selectionStart = Selection.getSelectionStart(editable)
            val selectionEnd = Selection.getSelectionEnd(editable)
            // Works only on a collapsed cursor. A selected range, or an editable with no selection
            // (-1), returns false so the normal delete runs.
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                val spans = editable.getSpans(selectionStart, selectionEnd, EmojiSpan::class.java)
                if (spans != null && spans.size > 0) {
                    for (span in spans) {
                        val spanStart = editable.getSpanStart(span)
                        val spanEnd = editable.getSpanEnd(span)
                        // For a span covering [3,5): cursor 3 with forward delete, cursor 5 with
                        // backspace, or cursor 4 either way removes characters 3 to 5. Cursor 5
                        // with forward delete matches nothing. The first matching span wins.
                        if (forwardDelete && spanStart == selectionStart || !forwardDelete && spanEnd == selectionStart
                            || selectionStart > spanStart && selectionStart < spanEnd
                        ) {
                            editable.delete(spanStart, spanEnd)
                            return true
                        }
                    }
                }
            }
            return false
        }
    }

    // Returns an item to the pool in tertiary. Unless the callbacks in primary report kind 1, the
    // item must be a MutableList and is emptied first, so a reused list never carries old entries.
    override fun release(item: Any): Boolean {
        if (item is PoolableItem) {
            // Glide's StateVerifier.setRecycled is package-private to Glide.
        }
        when ((this.primary as AppCallbacks).kind) {
            1 -> {
            }
            else -> (item as MutableList<*>).clear()
        }
        // The pool's own result is passed back, so a false from it (item not kept) reaches the
        // caller.
        return (tertiary as SynchronizedPool).release(item)
    }

    // Takes a pooled item if one is free; otherwise the factory in secondary creates a new one,
    // logged only when the "FactoryPools" tag is loggable at level 2.
    override fun acquire(): Any? {
        var item = (tertiary as SynchronizedPool).acquire()
        if (item == null) {
            item = (secondary as PoolFactory).create()
            if (Log.isLoggable("FactoryPools", 2)) {
                Log.v("FactoryPools", "Created new " + item!!.javaClass)
            }
        }
        if (item is PoolableItem) {
            // Glide's StateVerifier.setRecycled is package-private to Glide.
        }
        return item
    }

    override fun onReleased() {
    }

    // Asks each parser in turn, giving each a fresh buffered stream over the same descriptor, and
    // returns the first type that is not UNKNOWN. For parsers [A, B] where A answers UNKNOWN and B
    // answers a known type, two streams are opened and B's answer is returned. An empty list, or a
    // list where every parser answers UNKNOWN, yields UNKNOWN.
    @Throws(IOException::class)
    override fun getImageType(): ImageType {
        val fetcher = tertiary as ParcelFileDescriptorRewinder
        val arrayPool = secondary as ArrayPool
        val parsers = primary as ArrayList<ImageHeaderParser>
        val size = parsers.size
        var index = 0
        while (true) {
            var type = ImageType.UNKNOWN
            if (index >= size) {
                return type
            }
            val parser = parsers.get(index)
            var stream: RecyclableBufferedInputStream? = null
            try {
                // Rewinding before opening means every parser starts reading from offset zero,
                // whatever the previous parser consumed.
                stream = RecyclableBufferedInputStream(FileInputStream(fetcher.rewindAndGet().fileDescriptor), arrayPool)
                type = parser.getType(stream)
            } finally {
                if (stream != null) {
                    try {
                        stream!!.close()
                    } catch (ignored: IOException) {
                    }

                }
                // Rewinding again after each attempt, even on an exception, leaves the descriptor
                // at the start for the next parser or for decodeBitmap.
                fetcher.rewindAndGet()
            }
            if (type != ImageType.UNKNOWN) {
                return type
            }
            index++
        }
    }

    // Same parser walk as getImageType, but -1 means "unknown". The first parser returning
    // anything else decides the orientation, and -1 is returned when none does or the list is
    // empty.
    @Throws(IOException::class)
    override fun getOrientation(): Int {
        val fetcher = tertiary as ParcelFileDescriptorRewinder
        val arrayPool = secondary as ArrayPool
        val parsers = primary as ArrayList<ImageHeaderParser>
        val size = parsers.size
        var index = 0
        while (true) {
            var orientation = -1
            if (index >= size) {
                return orientation
            }
            val parser = parsers.get(index)
            var stream: RecyclableBufferedInputStream? = null
            try {
                stream = RecyclableBufferedInputStream(FileInputStream(fetcher.rewindAndGet().fileDescriptor), arrayPool)
                orientation = parser.getOrientation(stream, arrayPool)
            } finally {
                if (stream != null) {
                    try {
                        stream!!.close()
                    } catch (ignored: IOException) {
                    }

                }
                fetcher.rewindAndGet()
            }
            if (orientation != -1) {
                return orientation
            }
            index++
        }
    }

    // Bitmap drawables are wrapped in a BitmapResource backed by the pool in secondary and handed
    // to the bitmap transcoder in primary. GIF drawables go straight to the transcoder in
    // tertiary. Any other drawable type gives null.
    override fun transcode(resource: Resource<Drawable>, size: Options): Resource<ByteArray>? {
        val drawable = resource.get() as Drawable?
        if (drawable is BitmapDrawable) {
            val bitmap = BitmapResource.obtain(drawable.getBitmap(), secondary as BitmapPool)
            val resource2 = (primary as ResourceTranscoder<Bitmap, ByteArray>).transcode(bitmap!!, size)
            return resource2
        } else if (drawable is GifDrawable) {
            return (tertiary as ResourceTranscoder<GifDrawable, ByteArray>).transcode(resource as Resource<GifDrawable>, size)
        } else {
            return null
        }
    }

    // Rewinds first so decoding always starts at the beginning of the file, even after header
    // parsing moved the position; no padding rectangle is requested.
    override fun decodeBitmap(options: BitmapFactory.Options): Bitmap? {
        return BitmapFactory.decodeFileDescriptor(
            (tertiary as ParcelFileDescriptorRewinder).rewindAndGet().getFileDescriptor(),
            null,
            options
        )
    }

    // Printer results are handled per kind. Kinds 2 and 6 are set through the general constructor,
    // and every other kind takes the service branch.
    override fun onResult(status: PrinterStatus, error: InstaxError?) {
        val ok = PrinterStatus.OK
        when (this.kind) {
            // Logs the result and then, whatever the status, asks the PrintController in secondary
            // to apply color pattern 3, with a DispatchAction carrying the controller and the
            // bytes from tertiary.
            2 -> {
                AppLog.log("ImageEditorActivity, during print color set: " + status + "(" + error + ")")
                val data = tertiary as ByteArray
                val controller = secondary as PrintController
                val action = DispatchAction(controller, data, 4)
                controller.setColorPattern(3, primary as EmojiProcessor, action)
            }
            // Chains a second request. On OK, the builder in tertiary (filled by onModel) is sent
            // with the same callback; on any other status the result is handed straight to that
            // callback and nothing more is sent.
            6 -> {
                val callback = primary as CallbackHolder
                if (status == ok) {
                    val builder = tertiary as PrinterStatusBuilder
                    (secondary as PrinterCommander).sendRequest(builder, callback)
                } else {
                    callback.onResult(status, error)
                }
            }
            else -> {
                // On OK the printer info stored by onModel in the ObjectRef is saved on the
                // service and broadcast. If onModel never ran, whatever the ref held, possibly
                // null, is used.
                val service = tertiary as BluetoothService
                if (status == ok) {
                    val info = (primary as Ref.ObjectRef<*>).element as PrinterInfo?
                    service.printerInfo = info
                    EventBus.instance.post(PrinterInfoEvent(info))
                }
                // Before the app is ready and while the service is not enabled, the connect result
                // is applied at once with the extend-autosleep action. Otherwise a DelayedResponse
                // is posted to the main thread 2000 ms later.
                if (!WeldevikSquareLinkApplication.appReady && !service.enabled) {
                    BluetoothService.setConnectResult(service, status, error, ServiceAction.EXTEND_AUTOSLEEP_TIME)
                } else {
                    Handler(Looper.getMainLooper()).postDelayed(DelayedResponse(service, status, error, 1), 2000L)
                }
            }
        }
    }

    // Must run before onResult for the same request, because onResult reads what is stored here.
    // For kind 6 only the error state, count, cover flag and busy flag are copied into the builder
    // in tertiary; other fields keep their values.
    override fun onModel(model: Any?) {
        if (this.kind == 6) {
            val status = model as PrinterStatusBuilder
            val data = tertiary as PrinterStatusBuilder
            data.errorState = status.errorState
            data.count = status.count
            data.coverFlag = status.coverFlag
            data.busyFlag = status.busyFlag

        } else {

            (primary as Ref.ObjectRef<Any?>).element = model as PrinterInfo

        }
    }

    // Binds one list row. Kind 12 draws a foreground icon and a selection frame; other kinds draw
    // an AR edit item's icon and name.
    override fun onItemAction(view: View, model: Any, position: Int, selected: Boolean) {
        when (kind) {
            12 -> {
                model as FgIconEntity
                val iconView = view.findViewById<View>(2131362126) as ImageView
                val frame = view.findViewById<View>(2131362052)
                // The icon path is taken from the list in primary at the given position, not from
                // model, so the list must match the adapter's order. The file is decoded
                // synchronously on each bind.
                iconView.setImageBitmap(BitmapFactory.decodeFile(((primary as ArrayList<*>)[position] as FgIconEntity).iconPath))
                if (selected) {
                    // Selected rows get the highlight drawable loaded through the activity in
                    // tertiary; the background is cleared otherwise, which matters because row
                    // views are reused.
                    frame.background = WeldevikUtils.loadDrawable(tertiary as ArEditScreenActivity, 2131231091)
                } else {
                    frame.background = null
                }
            }
            else -> {
                val cardModel = model as ArEditItem
                val iconView: View = view.findViewById<View>(2131362274) as ImageView
                val textView = view.findViewById<View>(2131362272) as TextView
                // The item's modelType is used directly as the drawable resource to load.
                iconView.background = WeldevikUtils.loadDrawable((tertiary as ActivityRunner).activity as ArEditScreenActivity, cardModel.modelType)
                textView.setText(cardModel.name)
            }
        }
    }

    // Handles a tap on a row. For kind 12 it updates the selection and reports the new icon; for
    // other kinds it dispatches the tapped AR edit item.
    override fun onItemChanged(position: Int, adapter: SelectableAdapter, holder: RecyclerView.ViewHolder) {
        when (this.kind) {
            12 -> {
                // Tapping the row that is already selected does nothing, so the change handler
                // only fires when the selection actually moves.
                if (!adapter.isSelected(position)) {
                    adapter.setSelectedPosition(position)
                    val iconData = (primary as ArrayList<Any>)[position]
                    (secondary as IconChangeHandler).invoke(iconData, position)
                }
            }
            else -> {
                val items = secondary as ArrayList<Any>
                val editMode = (items[position] as ArEditItem).editMode
                val dispatcher = primary as ArEditActionDispatcher
                // QR position mode always dispatches. Any other mode dispatches only when the
                // runner's busy check returns false, so taps made while busy are dropped.
                if (editMode == ActionType.QR_POSITION_MODE) {
                    dispatcher.invoke(items[position])
                } else if (!(((tertiary as ActivityRunner).busyCheck as Producer).invoke() as Boolean)) {
                    dispatcher.invoke(items[position])
                }
            }
        }
    }

    fun linkConsumer(owner: Any?, entry: Map.Entry<*, *>?) {
        // Linking a processor output to its surface edge works on the edge's private surface and
        // state inside CameraX.
        throw UnsupportedOperationException("surface edges are linked inside CameraX")
    }

    // Returns the camera output sizes for a format after device-specific corrections. Results are
    // cached per format, and each call returns a copy of the cached array.
    fun getOutputSizes2(format: Int): Array<Size>? {
        val outputSizesMap = tertiary as HashMap<Int, Array<Size>?>
        if (outputSizesMap.containsKey(format)) {
            // A cached null stays null. A cached array is cloned so callers can change their copy
            // without altering the cache.
            return if (outputSizesMap.get(format) == null) null else outputSizesMap.get(format)!!.clone()
        } else {
            val sourceSizes: Array<Size>? = ((secondary as CameraCompatHolder).target as StreamConfigurationMap)
                .getOutputSizes(format)
            // Only a non-empty source list is corrected and cached. A null or empty list is logged
            // and returned as is, so the map is queried again on the next call.
            if (sourceSizes != null && sourceSizes.size != 0) {
                val corrector = primary as StreamUtils
                val sizes = ArrayList<Size>(Arrays.asList(*sourceSizes))
                // Extra sizes are added only when the corrector holds the extra-size quirk, and
                // even then only for format 34 on one specific brand and model pair.
                if (corrector.extraOutputSizeQuirk as ExtraSupportedOutputSizeQuirk? != null) {
                    val extraSizes: Array<Size> =
                        if (format == 34 && "motorola".equals(Build.BRAND, ignoreCase = true)
                            && "moto e5 play".equals(Build.MODEL, ignoreCase = true)
                        ) {
                            arrayOf(Size(1440, 1080), Size(960, 720))
                        } else {
                            arrayOf()
                        }
                    if (extraSizes.size > 0) {
                        sizes.addAll(Arrays.asList(*extraSizes))
                    }
                }
                // The filter's text is used as the camera id when choosing which sizes to exclude.
                val filter = corrector.excludedSizesFilter as TextMatchFilter
                val sizesToRemove: List<Size>
                // Without the excluded-sizes quirk nothing is removed. With it, the list depends
                // on the brand/device pair, camera id "0" or "1", and the format.
                if (DeviceQuirks.get(ExcludedSupportedSizesQuirk::class.java) as ExcludedSupportedSizesQuirk? == null) {
                    sizesToRemove = ArrayList()
                } else {
                    val cameraId: String? = filter.text
                    val brand = Build.BRAND
                    // Example: for this pair with camera "0" and format 256, a source list
                    // [4160x3120, 4000x3000, 1920x1080] ends as [1920x1080]. Other camera ids or
                    // formats remove nothing.
                    if ("OnePlus".equals(brand, ignoreCase = true) && "OnePlus6".equals(Build.DEVICE, ignoreCase = true)) {
                        val excluded = ArrayList<Size>()
                        if (cameraId == "0" && format == 256) {
                            excluded.add(Size(4160, 3120))
                            excluded.add(Size(4000, 3000))
                        }
                        sizesToRemove = excluded
                    } else if ("OnePlus".equals(brand, ignoreCase = true) && "OnePlus6T".equals(Build.DEVICE, ignoreCase = true)) {
                        val excluded = ArrayList<Size>()
                        if (cameraId == "0" && format == 256) {
                            excluded.add(Size(4160, 3120))
                            excluded.add(Size(4000, 3000))
                        }
                        sizesToRemove = excluded
                    } else if ("HUAWEI".equals(brand, ignoreCase = true) && "HWANE".equals(Build.DEVICE, ignoreCase = true)) {
                        val excluded = ArrayList<Size>()
                        if (cameraId == "0" && (format == 34 || format == 35)) {
                            excluded.add(Size(720, 720))
                            excluded.add(Size(400, 400))
                        }
                        sizesToRemove = excluded
                    } else if ("SAMSUNG".equals(brand, ignoreCase = true) && "ON7XELTE".equals(Build.DEVICE, ignoreCase = true) && Build.VERSION.SDK_INT >= 27) {
                        val excluded = ArrayList<Size>()
                        if (cameraId == "0") {
                            if (format != 34) {
                                if (format == 35) {
                                    excluded.add(Size(4128, 2322))
                                    excluded.add(Size(3088, 3088))
                                    excluded.add(Size(3264, 2448))
                                    excluded.add(Size(3264, 1836))
                                    excluded.add(Size(2048, 1536))
                                    excluded.add(Size(2048, 1152))
                                    excluded.add(Size(1920, 1080))
                                }
                            } else {
                                excluded.add(Size(4128, 3096))
                                excluded.add(Size(4128, 2322))
                                excluded.add(Size(3088, 3088))
                                excluded.add(Size(3264, 2448))
                                excluded.add(Size(3264, 1836))
                                excluded.add(Size(2048, 1536))
                                excluded.add(Size(2048, 1152))
                                excluded.add(Size(1920, 1080))
                            }
                        } else if (cameraId == "1" && (format == 34 || format == 35)) {
                            excluded.add(Size(3264, 2448))
                            excluded.add(Size(3264, 1836))
                            excluded.add(Size(2448, 2448))
                            excluded.add(Size(1920, 1920))
                            excluded.add(Size(2048, 1536))
                            excluded.add(Size(2048, 1152))
                            excluded.add(Size(1920, 1080))
                        }
                        sizesToRemove = excluded
                    } else if ("SAMSUNG".equals(brand, ignoreCase = true) && "J7XELTE".equals(Build.DEVICE, ignoreCase = true) && Build.VERSION.SDK_INT >= 27) {
                        val excluded = ArrayList<Size>()
                        if (cameraId == "0") {
                            if (format != 34) {
                                if (format == 35) {
                                    excluded.add(Size(2048, 1536))
                                    excluded.add(Size(2048, 1152))
                                    excluded.add(Size(1920, 1080))
                                }
                            } else {
                                excluded.add(Size(4128, 3096))
                                excluded.add(Size(4128, 2322))
                                excluded.add(Size(3088, 3088))
                                excluded.add(Size(3264, 2448))
                                excluded.add(Size(3264, 1836))
                                excluded.add(Size(2048, 1536))
                                excluded.add(Size(2048, 1152))
                                excluded.add(Size(1920, 1080))
                            }
                        } else if (cameraId == "1" && (format == 34 || format == 35)) {
                            excluded.add(Size(2576, 1932))
                            excluded.add(Size(2560, 1440))
                            excluded.add(Size(1920, 1920))
                            excluded.add(Size(2048, 1536))
                            excluded.add(Size(2048, 1152))
                            excluded.add(Size(1920, 1080))
                        }
                        sizesToRemove = excluded
                    } else if (!"REDMI".equals(brand, ignoreCase = true) || !"joyeuse".equals(Build.DEVICE, ignoreCase = true)) {
                        com.bumptech.glide.e_2.D(
                            "ExcludedSupportedSizesQuirk",
                            "Cannot retrieve list of supported sizes to exclude on this device."
                        )
                        sizesToRemove = Collections.emptyList()
                    } else {
                        val excluded = ArrayList<Size>()
                        if (cameraId == "0" && format == 256) {
                            excluded.add(Size(9280, 6944))
                        }
                        sizesToRemove = excluded
                    }
                }

                if (!sizesToRemove.isEmpty()) {
                    sizes.removeAll(sizesToRemove)
                }
                // An empty result is logged but still cached and returned, so this format reports
                // no sizes from then on.
                if (sizes.isEmpty()) {
                    com.bumptech.glide.e_2.D(
                        "OutputSizesCorrector",
                        "Sizes array becomes empty after excluding problematic output sizes.",
                    )
                }
                val result = sizes.toTypedArray()
                // The cache keeps its own array, and the caller gets a copy.
                outputSizesMap.put(format, result)
                return result.clone()
            } else {
                com.bumptech.glide.e_2.D(
                    "StreamConfigurationMapCompat",
                    "Retrieved output sizes array is null or empty for format $format",
                )
                return sourceSizes
            }
        }
    }

    // Caches the outcome in the low two bits of metadata.c. Zero means not yet checked, 2 means a
    // glyph was found and 1 means none was found. The paint test therefore runs once per metadata
    // entry, and later calls just read the bits.
    fun hasGlyph(
        charSequence: CharSequence,
        start: Int,
        end: Int,
        metadata: q_2
    ): Boolean {
        if ((metadata.c and 3) == 0) {
            val glyphChecker = tertiary as d_2
            val item = metadata.c()
            val offset = item.offset(8)
            if (offset != 0) {
                (item.buffer as ByteBuffer).getShort(offset + item.position)
            }
            // Uses one StringBuilder per thread, cleared before each use, so checks on different
            // threads do not overwrite each other's text.
            val builders = d_2.b as ThreadLocal<StringBuilder?>
            if (builders.get() == null) {
                builders.set(StringBuilder())
            }
            val builder = builders.get() as StringBuilder
            builder.setLength(0)
            var index = start
            while (index < end) {
                builder.append(charSequence[index])
                index++
            }
            val paint = glyphChecker.a
            val text = builder.toString()
            // The test uses the `a` of the d_2 in tertiary, so this works only on a helper whose
            // tertiary is a d_2, as the kind-7 constructor sets up.
            val found = PaintCompat.hasGlyph(paint, text)
            // Keep bit 4, store 2 for "glyph present" or 1 for "glyph missing".
            val cached = metadata.c and 4
            metadata.c = if (found) cached or 2 else cached or 1
        }
        // True only for state 2, so a freshly stored "missing" (1) returns false.
        val z = (metadata.c and 3) == 2
        return z
    }

    /**
     * Walks `charSequence` from `start` to `end` through the emoji metadata tree
     * and hands each matched emoji sequence to `callback`, at most
     * `maxEmojiCount` times and only while the callback returns true. Unless
     * `processAlreadyPresentEmoji` is set, sequences that already have a glyph
     * are skipped.
     *
     * @return the callback's result
     */
    fun processEmojiText(
        charSequence: CharSequence,
        start: Int,
        end: Int,
        maxEmojiCount: Int,
        processAlreadyPresentEmoji: Boolean,
        callback: k_2
    ): Any? {
        // Starts a fresh matcher over the tree root from the card listener in primary, so state
        // never carries over between calls.
        val rule = EmojiProcessor((primary as CardImageListener).rootNode as n_2, 1)
        var index = start
        var codePoint = Character.codePointAt(charSequence, index)
        var keepGoing = true
        var emojiCnt = 0
        // Each pass of the outer loop starts a candidate sequence at index. After a match, a skip
        // or a failed match, the loop restarts with emojiStart moved forward.
        outer@ while (true) {
            val emojiStart = index
            // Example with a tree holding X then Y, where Y has a non-null `b`, scanning "X Y Z":
            // X moves the matcher into state 2 with count 1, and Y advances it to count 2. Z has
            // no child and ends the sequence, so [start of X, start of Z) goes to the callback and
            // scanning restarts at Z.
            while (index < end && emojiCnt < maxEmojiCount && keepGoing) {
                val children = (rule.current as n_2).a
                val candidate: n_2? = if (children == null) {
                    null
                } else {
                    children.get(codePoint) as n_2?
                }
                // 1: no match, 2: keep reading, 3: emoji sequence complete
                val type: Int
                // Outside a sequence, a code point that has no child of the current node is a
                // plain miss.
                if (rule.state != 2) {
                    if (candidate == null) {
                        rule.reset()
                        type = 1
                    } else {
                        rule.state = 2
                        rule.current = candidate
                        rule.count = 1
                        type = 2
                    }
                } else if (candidate != null) {
                    rule.current = candidate
                    rule.count++
                    type = 2
                } else if (codePoint == 65038) {
                    rule.reset()
                    type = 1
                } else if (codePoint != 65039) {
                    val current = rule.current as n_2
                    if (current.b != null) {
                        if (rule.count == 1) {
                            if (!rule.hasEmojiPresentation()) {
                                rule.reset()
                                type = 1
                            } else {
                                rule.pending = rule.current as n_2
                                rule.reset()
                                type = 3
                            }
                        } else {
                            rule.pending = current
                            rule.reset()
                            type = 3
                        }
                    } else {
                        rule.reset()
                        type = 1
                    }
                } else {
                    // Code point 65039 with no matching child is consumed as part of the current
                    // sequence without moving in the tree.
                    type = 2
                }
                rule.lastCodeUnit = codePoint
                if (type != 1) {
                    if (type != 2) {
                        if (type != 3) {
                            continue
                        }
                        // A completed sequence that already has a glyph is skipped without
                        // counting toward maxEmojiCount. The ending code point is not consumed, so
                        // it starts the next pass.
                        if (!processAlreadyPresentEmoji && hasGlyph(charSequence, emojiStart, index, (rule.pending as n_2).b)) {
                            continue@outer
                        }
                        // The callback's return value decides whether scanning continues, and each
                        // reported sequence counts toward maxEmojiCount.
                        keepGoing = callback.o(charSequence, emojiStart, index, (rule.pending as n_2).b)
                        emojiCnt++
                        continue@outer
                    }
                    // Advances by one code point, one or two chars, and reads the next code point
                    // only while still inside the range.
                    index = Character.charCount(codePoint) + index
                    if (index < end) {
                        codePoint = Character.codePointAt(charSequence, index)
                    }
                    continue
                }
                // After a miss, scanning restarts one code point past emojiStart, not past index,
                // so a failed longer match can still leave shorter emoji inside it to be found.
                index = Character.charCount(Character.codePointAt(charSequence, emojiStart)) + emojiStart
                if (index < end) {
                    codePoint = Character.codePointAt(charSequence, index)
                }
                continue@outer
            }
            // Handles a sequence still open when the range ends, where no ending code point ever
            // arrived. It uses the same count, presentation, limit and glyph rules as an in-loop
            // match.
            if (rule.state == 2 && (rule.current as n_2).b != null
                && (rule.count > 1 || rule.hasEmojiPresentation()) && emojiCnt < maxEmojiCount && keepGoing
                && (processAlreadyPresentEmoji || !hasGlyph(charSequence, emojiStart, index, (rule.current as n_2).b))
            ) {
                callback.o(charSequence, emojiStart, index, (rule.current as n_2).b)
            }
            // The result comes from the callback, for example the TextMatchFilter that the kind-7
            // constructor passes in.
            return callback.getResult()
        }
    }

}
