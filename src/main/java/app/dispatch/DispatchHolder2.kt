/*
 * Packs many small helpers into one class. Each constructor records an integer kind and fills the
 * two untyped slots, first and second, and each method later casts those slots to the types its
 * role needs, so a method only works on an instance built for that role. The roles include batched
 * relation loading and a single update statement over the Room database, HTTP/2 frame logging
 * through a java.util.logging Logger and Level, and CameraX use-case attach bookkeeping kept in a
 * LinkedHashMap. Other roles are a growable int lookup table with span items that shift when
 * positions are inserted or removed, and RxJava and CameraX callbacks that forward to an observer
 * or a processor. The callbacks several roles share (onSubscribe, onItemSelected, onItemClick,
 * onComplete, onError, onFailure, onSuccess) branch on kind. A method used on an instance of
 * another role generally fails at one of these casts.
 */
package app.dispatch

import androidx.camera.core.impl.SessionConfig.ValidatingBuilder as C0
import androidx.camera.core.impl.SessionConfig
import androidx.camera.core.impl.CameraStateRegistry
import B.L0_2
import androidx.camera.core.impl.UseCaseConfig
import app.texture.TextureListener
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedOutputSizeQuirk
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ProcessingException
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import recycler.SpanItem
import collage.CollagePicker
import collage.CollageSelectionListener
import collage.SelectionRunnable
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase
import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase_Impl
import com.elsadex.instaxsquarelink.model.CollagePrintModel
import com.elsadex.instaxsquarelink.ui.print_history.PreviewSaveToGalleryActivity
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity
import com.google.common.base.Preconditions
import com.dordato.texteditor.texteditor.model.FontSelectModel
import app.printer.PrinterInfo
import app.db.entity.Ar3DInfoEntity as AR3DModelInfo
import app.db.entity.ArBgFilterInfo as ARBgFilterInfo
import app.db.entity.ARBubbleInfoEntity as ARBubbleInfo
import app.db.entity.ARDoodleInfoEntity as ARDoodleInfo
import app.db.entity.ARSketchIconInfoEntity as ARSketchIconInfo
import app.db.entity.ARTextInfoEntity as ARTextInfo
import app.db.entity.RalneLioEntity as ArPrint
import app.db.entity.RalneLioEntitiesModel as ArPrintDetails
import io.reactivex.exceptions.CompositeException
import java.lang.reflect.Type
import java.util.Arrays
import java.util.Collections
import java.util.EnumMap
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.logging.Level
import java.util.logging.Logger
import listener.ValueListener
import media.MimeType
import motion.MotionState
import motion.TrackedPoint
import okio.Buffer
import okio.ByteString
import app.gesture2.TouchGestureHandler as OverlayController
import app.bluetooth.PrinterStatus
import app.dispatch.UpdateStatements as SharedStatement
import printer.PrinterStatusListener
import app.adapter.ItemListener as ItemBinder
import request.PendingRequest
import tasks.DelayedTask
import androidx.camera.core.CameraState
import androidx.camera.core.SurfaceProcessor
import androidx.camera.core.SurfaceOutput
import androidx.camera.core.SurfaceRequest
import androidx.camera.core.impl.StreamSpec
import androidx.camera.core.impl.utils.futures.FutureCallback
import androidx.collection.LongSparseArray
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import androidx.room.RoomSQLiteQuery
import androidx.viewbinding.ViewBindings
import io.reactivex.CompletableObserver
import io.reactivex.MaybeObserver
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.Exceptions
import io.reactivex.functions.Predicate
import io.reactivex.internal.disposables.DisposableHelper
import java.util.concurrent.atomic.AtomicReference

class DispatchHolder2 : FutureCallback<Any?>, ValueListener<Any>, PrinterStatusListener, CompletableObserver,
    ItemBinder {
    /**
     * Fixed at construction. The shared callbacks branch on it, while the role-specific methods
     * never read it and rely only on what the constructor put into first and second.
     */
    @JvmField
    val kind: Int
    /**
     * Untyped slot whose content depends on the role. Examples are the Logger for frame logging,
     * the database for the fetchers, the downstream observer for the Rx callbacks, the int lookup
     * table for the span methods, and the picker or font list for the item callbacks.
     */
    @JvmField
    var first: Any? = null
    /**
     * Partner slot, read together with first. Depending on the role it holds the Level, the shared
     * update statement, the use-case map, the span item list, the Predicate or disposable
     * reference, the SurfaceProcessor, or the selection callback.
     */
    @JvmField
    var second: Any? = null

    /**
     * Leaves both slots null. The lookup-table role starts this way: ensureSize allocates the
     * array on first use, and until then offsetForAddition and offsetForRemoval have nothing to
     * shift.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Stores both values under a kind the caller chooses, as the Rx roles need. Kind 13, for
     * instance, expects the downstream CompletableObserver in first and a Predicate<Throwable> in
     * second. The Boolean argument is not stored.
     */
    constructor(firstValue: Any?, kind: Int, secondValue: Any?, flag: Boolean) {
        this.kind = kind
        this.first = firstValue
        this.second = secondValue
    }

    /**
     * Works like the generic constructor, with the two values passed in reverse order.
     */
    constructor(secondValue: Any?, firstValue: Any?, kind: Int) {
        this.kind = kind
        this.second = secondValue
        this.first = firstValue
    }

    /**
     * Kind 12 keeps only the activity and the file path. The file name, MIME type and extension
     * are accepted but not stored.
     */
    constructor(
        context: PreviewSaveToGalleryActivity,
        filePath: String?,
        fileName: String?,
        memeType: MimeType,
        imageExtension: String
    ) {
        kind = 12
        this.first = context
        this.second = filePath
    }

    /**
     * Kind 7, the HTTP/2 frame logger. The Logger comes from a fixed OkHttp transport logger name.
     * Guava's checkNotNull rejects a null level with a NullPointerException whose message is
     * "level", before any log call can read it.
     */
    constructor(level: Level?) {
        kind = 7
        val logger: Logger = Logger.getLogger("io.grpc.okhttp.OkHttpClientTransport")
        this.second = Preconditions.checkNotNull(level, "level")
        this.first = Preconditions.checkNotNull(logger, "logger")
    }

    /**
     * Kind 21. first keeps the registry, and second holds a new MutableLiveData seeded with a
     * CLOSED CameraState. postValue hands the value over to the main thread later, so reading the
     * value straight after construction can still return null.
     */
    constructor(camera: CameraStateRegistry?) {
        kind = 21
        first = camera
        val liveData = MutableLiveData<Any?>()
        second = liveData
        liveData.postValue(CameraState.create(CameraState.Type.CLOSED))
    }

    /**
     * Kind 0, the database role. The fetch methods query through first, and executeStatement
     * acquires its compiled statement from the SharedStatement built here on the same database.
     */
    constructor(db: WeldevikDataBase_Impl?) {
        kind = 0
        first = db
        second = SharedStatement(db, 17)
    }

    /**
     * With kind 24, first holds the result of the ExtraSupportedOutputSizeQuirk lookup and second
     * holds the string. Any other kind sets up use-case attach state: first is the camera name
     * that getAttachedBuilder prints, and second is an empty LinkedHashMap, so iteration follows
     * the order in which use cases were added.
     */
    constructor(value: String?, kind: Int) {
        this.kind = kind
        when (kind) {
            24 -> {
                first = androidx.camera.camera2.internal.compat.quirk.DeviceQuirks.get(ExtraSupportedOutputSizeQuirk::class.java)
                second = value
            }

            else -> {
                second = LinkedHashMap<String, L0_2>()
                first = value
            }
        }
    }

    /**
     * Kind 17, built by bind. The first parameter is not stored: first gets the root layout and
     * second gets the child view that bind found last.
     */
    constructor(layout: ConstraintLayout?, rootLayout: ConstraintLayout?, view: View?) {
        kind = 17
        first = rootLayout
        second = view
    }

    /**
     * Kind 11. first is a TrackedPoint that updatePosition overwrites in place, and second is the
     * gesture controller whose target view that method inspects.
     */
    constructor(controller: OverlayController?) {
        kind = 11
        this.second = controller
        this.first = TrackedPoint(1)
    }

    // Kind 17, a screen header: its first image (the sketch selection screen's back button).
    val primary: Any? get() = (first as View).findViewById<View>(2131361953)

    // Kind 11: the span between the two fingers when the pointers last changed, for the rotation
    // of an overlay (TouchGestureHandler).
    val vector1: Any? get() = first

    /**
     * Replaces first with a new Vector2 built from the tracker's x1 and y1, which vector1 then
     * returns. The TrackedPoint the constructor placed there is no longer referenced by this
     * holder.
     */
    fun updateFromState(tracker: app.gesture2.util.MultiTouchTracker) {
        first = app.gesture2.util.Vector2(tracker.x1, tracker.y1)
    }

    /**
     * Kind 22 holds an empty HashMap in first and the given handler in second.
     */
    constructor(handler: Handler?) {
        kind = 22
        first = HashMap<Any?, Any?>()
        second = handler
    }

    /**
     * Kind 16, a gradient. Copies the boxed lists into primitive arrays sized by colors, pairing
     * colors[i] with positions[i]. positions must have at least as many entries as colors, or get
     * throws IndexOutOfBoundsException. Example: three colors with positions [0, 0.3, 1] give an
     * IntArray and a FloatArray of size 3.
     */
    constructor(colors: ArrayList<Int>, positions: ArrayList<Float>) {
        kind = 16
        val size = colors.size
        first = IntArray(size)
        second = FloatArray(size)
        for (index in 0 until size) {
            (first as IntArray)[index] = colors[index]
            (second as FloatArray)[index] = positions[index]
        }
    }

    /**
     * Two stops at the ends: startColor at 0 and endColor at 1.
     */
    constructor(startColor: Int, endColor: Int) {
        kind = 16
        first = intArrayOf(startColor, endColor)
        second = floatArrayOf(0.0f, 1.0f)
    }

    /**
     * Three evenly spaced stops at 0, 0.5 and 1, with centerColor at the midpoint.
     */
    constructor(startColor: Int, centerColor: Int, endColor: Int) {
        kind = 16
        first = intArrayOf(startColor, centerColor, endColor)
        second = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    private fun ignoreFailure(e1: Throwable) {
        // intentionally blank
    }

    /**
     * Builds the message only when isEnabled is true, so nothing is concatenated while the level
     * is off. Example: direction 1, stream 3 and an error code that prints as CANCEL log "OUTBOUND
     * RST_STREAM: streamId=3 errorCode=CANCEL".
     */
    fun logRstStream(direction: Int, streamId: Int, errorCode: Any?) {
        if (isEnabled()) {
            val message = directionName(direction) + " RST_STREAM: streamId=" + streamId + " errorCode=" + errorCode
            (first as Logger).log(second as Level, message)
        }
    }

    /**
     * Always reports ack=false. The map is printed with its own toString, so direction 0 logs
     * "INBOUND SETTINGS: ack=false settings=" followed by the map's braces and entries.
     */
    fun logSettings(direction: Int, settings: Map<*, *>) {
        if (isEnabled()) {
            val builder = StringBuilder().append(directionName(direction)).append(" SETTINGS: ack=false settings=")
            // settings holds only the settings present, keyed by setting name.
            val message = builder.append(settings.toString()).toString()
            (first as Logger).log(second as Level, message)
        }
    }

    /**
     * Example: direction 0, stream 0 and increment 65535 log "INBOUND WINDOW_UPDATE: streamId=0
     * windowSizeIncrement=65535". The increment is a Long, so values above the Int range print
     * unchanged.
     */
    fun logWindowUpdate(direction: Int, streamId: Int, increment: Long) {
        if (isEnabled()) {
            val message = directionName(direction) + " WINDOW_UPDATE: streamId=" + streamId + " windowSizeIncrement=" + increment
            (first as Logger).log(second as Level, message)
        }
    }

    // Shifts the lookup entries at and after the position up by the count.
    fun offsetForAddition(position: Int, count: Int) {
        val data = first as IntArray?
        if (data != null && position < data.size) {
            val end = position + count
            // May reallocate the table, which is why first is read again right after this call
            // instead of reusing data.
            ensureSize(end)
            val resized = first as IntArray
            // Moves the block that starts at position up by count, and the last count entries fall
            // off the end. Example: size 8, position 2 and count 3 copy slots 2..4 to 5..7,
            // dropping the old 5..7.
            System.arraycopy(resized, position, resized, end, resized.size - position - count)
            // The gap that opened, slots from position up to end, is marked -1 (unset).
            Arrays.fill(first as IntArray, position, end, -1)
            val items = second as ArrayList<*>?
            if (items != null) {
                // Each span item whose a is at or past position moves up by count, matching the
                // shifted table slots. Items before the insert point keep their value.
                for (index in items.size - 1 downTo 0) {
                    val item = (second as ArrayList<*>)[index] as SpanItem
                    val itemPosition = item.a
                    if (itemPosition >= position) {
                        item.a = itemPosition + count
                    }
                }
            }
        }
    }

    // Shifts the lookup entries after the removed range down and drops items inside it.
    fun offsetForRemoval(position: Int, count: Int) {
        val data = first as IntArray?
        if (data != null && position < data.size) {
            val end = position + count
            // Grows the table when the removed range runs past its end, so the copy length size -
            // position - count below cannot go negative.
            ensureSize(end)
            val resized = first as IntArray
            // Pulls the block after the removed range down onto position. Example: size 8,
            // position 2 and count 3 copy slots 5..7 to 2..4, and the next step sets the last
            // three slots, 5..7, to -1.
            System.arraycopy(resized, end, resized, position, resized.size - position - count)
            val shifted = first as IntArray
            Arrays.fill(shifted, shifted.size - count, shifted.size, -1)
            val items = second as ArrayList<*>?
            if (items != null) {
                // Walks backwards so that removeAt does not shift items that are still to be
                // visited. Items with a in [position, end) are dropped, and those at or past end
                // move down by count: in the example above, an item at 6 becomes 3.
                for (index in items.size - 1 downTo 0) {
                    val item = (second as ArrayList<*>)[index] as SpanItem
                    val itemPosition = item.a
                    if (itemPosition >= position) {
                        if (itemPosition < end) {
                            (second as ArrayList<*>).removeAt(index)
                        } else {
                            item.a = itemPosition - count
                        }
                    }
                }
            }
        }
    }

    fun updatePosition(state: MotionState?) {
        // Does nothing unless the controller currently has a target view.
        val contentView = (second as OverlayController).targetView
        if (contentView != null) {
            val textView = contentView.findViewById<TextView>(2131362233)
            // point is the same object held in first, so set updates the stored point in place
            // rather than replacing it. The position is copied once for each of the two child
            // views that exists. state must therefore be non-null whenever either child is
            // present, and with both present the same value is written twice.
            val point: PointF = first as TrackedPoint
            if (textView != null) {
                point.set(state!!.position as TrackedPoint)
            }
            if (contentView.findViewById<ImageView>(2131362606) != null) {
                point.set(state!!.position as TrackedPoint)
            }
        }
    }

    /**
     * Refreshes the configuration of a use case that is already tracked. Unknown names are ignored
     * rather than added, so adding an entry has to happen elsewhere first.
     */
    fun updateUseCase(
        useCaseName: String?,
        sessionConfig: SessionConfig?,
        useCaseConfig: UseCaseConfig<*>?,
        streamSpec: StreamSpec?,
        captureTypes: List<Any?>?
    ) {
        val useCases = second as LinkedHashMap<String?, L0_2>
        if (!useCases.containsKey(useCaseName)) {
            return
        }
        val info = L0_2(sessionConfig, useCaseConfig, streamSpec, captureTypes)
        val previous = useCases[useCaseName]!!
        // Carries over e and f from the old entry, so replacing the configs does not change what
        // isUseCaseAttached reports for this name.
        info.e = previous.e
        info.f = previous.f
        // Putting an existing key into a LinkedHashMap keeps its place in the iteration order that
        // the getAttached methods follow.
        useCases[useCaseName] = info
    }

    override fun onSubscribe(disposable: Disposable) {
        // DisposableHelper.replace stores the new disposable without disposing the one it
        // replaces. If the reference already holds the disposed marker, the incoming disposable is
        // disposed instead.
        when (kind) {
            // Kind 13 forwards the disposable to the observer; every other kind stores it in the
            // reference held in second.
            13 -> (first as CompletableObserver).onSubscribe(disposable)
            else -> DisposableHelper.replace(second as AtomicReference<Disposable>, disposable)
        }
    }

    /**
     * second must be an Executor or null. Any other content fails the cast before the null check
     * runs.
     */
    fun b(call: Any): Any {
        // Without an executor, the call is returned unchanged. Moving its callbacks to an executor
        // needs Retrofit's executor call, which is not part of this build.
        val executor = second as Executor?
        return if (executor != null) throw UnsupportedOperationException("Retrofit executor calls are not in this build") else call
    }

    /**
     * Kind 3 is the collage picker. Every other kind treats first as the list of FontSelectModel
     * and second as a callback taking the position and the tapped item.
     */
    override fun onItemSelected(position: Int) {
        when (kind) {
            3 -> {
                val picker = first as CollagePicker
                // Stores the selection before the refresh. When the rows rebind, onItemClick
                // compares each row with selectedPosition, so the selection marker moves to this
                // row.
                picker.selectedPosition = position
                val adapter = picker.adapter
                if (adapter != null) {
                    adapter.notifyDataSetChanged()
                }
                (picker.binding.recyclerView as RecyclerView).scrollToPosition(picker.selectedPosition)
                // Handler() binds to the calling thread's Looper and throws when that thread has
                // none, so this must run on a looper thread. Posting with a 1 ms delay runs the
                // listener only after the current call has returned.
                Handler().postDelayed(SelectionRunnable(position, 1, second as CollageSelectionListener), 1L)
            }

            else -> {
                val items = first as ArrayList<FontSelectModel>
                // Tapping a regular font clears the selection on every regular font. Shadow
                // entries keep their flag, and tapping a shadow entry clears nothing. Example:
                // with [shadow, A selected, B], tapping B at 2 leaves A and B unselected, the
                // shadow untouched, and the callback then receives (2, B).
                if (!items[position].isShadow) {
                    for (item in items) {
                        if (!item.isShadow) {
                            item.isSelected = false
                        }
                    }
                }
                val item: Any = items[position]
                (second as (Int, Any) -> Unit).invoke(position, item)
            }
        }
    }

    /**
     * Returns first as a reflection Type. An instance whose first holds anything else throws
     * ClassCastException.
     */
    fun d(): Type {
        return first as Type
    }

    // Relation fetchers: key sets above 999 are processed in batches of 999.
    fun fetchAR3DModelInfo(map: LongSparseArray<Any?>) {
        // An empty key set runs no query at all.
        if (map.isEmpty()) {
            return
        }
        if (map.size() > 999) {
            var batch = LongSparseArray<Any?>(999)
            val size = map.size()
            var index = 0
            var count = 0
            // Copies keys into batches of 999 with null values, fills each batch by recursion and
            // copies it back. Example: 2500 keys give batches of 999 and 999 inside the loop and a
            // final batch of 502 after it.
            while (index < size) {
                batch.put(map.keyAt(index), null)
                index++
                if (++count == 999) {
                    fetchAR3DModelInfo(batch)
                    // putAll writes each fetched row back over the same key in map. Keys with no
                    // matching row stay null.
                    map.putAll(batch)
                    batch = LongSparseArray(999)
                    count = 0
                }
            }
            if (count > 0) {
                fetchAR3DModelInfo(batch)
                map.putAll(batch)
            }
            return
        }
        // One placeholder per key. Capping a query at 999 keys keeps the bound arguments within
        // SQLite's classic host-parameter limit.
        val builder = StringBuilder("SELECT `uid`,`model_3d_id`,`ar_print_fk_id` FROM `AR3DModelInfo` WHERE `ar_print_fk_id` IN (")
        val keyCount = map.size()
        androidx.room.util.appendPlaceholders(builder, keyCount)
        val query = RoomSQLiteQuery.acquire(builder.append(")").toString(), keyCount)
        var argIndex = 1
        // SQLite arguments are 1-based, hence argIndex starts at 1 beside the 0-based key index.
        for (index in 0 until map.size()) {
            query.bindLong(argIndex, map.keyAt(index))
            argIndex++
        }
        // Runs on the database in first. The finally block closes the cursor on every path,
        // including the early return below.
        val cursor = (first as WeldevikDataBase_Impl).query(query)
        try {
            val keyColumn = androidx.room.util.getColumnIndex(cursor, "ar_print_fk_id")
            // Without the key column no row can be matched, so every requested key keeps its null
            // value.
            if (keyColumn == -1) {
                return
            }
            while (cursor.moveToNext()) {
                if (!cursor.isNull(keyColumn)) {
                    val key = cursor.getLong(keyColumn)
                    // Rows for keys outside this batch are skipped. If several rows share a key,
                    // the last one read replaces the earlier ones.
                    if (map.containsKey(key)) {
                        // Columns are read by position, so these indexes follow the SELECT list:
                        // uid, model_3d_id, ar_print_fk_id.
                        val uid = cursor.getInt(0)
                        val modelId = cursor.getInt(1)
                        val ralneLioId = cursor.getInt(2)
                        map.put(key, AR3DModelInfo(uid, modelId, ralneLioId))
                    }
                }
            }
        } finally {
            cursor.close()
        }
    }

    fun fetchARBgFilterInfo(map: LongSparseArray<Any?>) {
        if (map.isEmpty()) {
            return
        }
        if (map.size() > 999) {
            var batch = LongSparseArray<Any?>(999)
            val size = map.size()
            var index = 0
            var count = 0
            while (index < size) {
                batch.put(map.keyAt(index), null)
                index++
                if (++count == 999) {
                    fetchARBgFilterInfo(batch)
                    map.putAll(batch)
                    batch = LongSparseArray(999)
                    count = 0
                }
            }
            if (count > 0) {
                fetchARBgFilterInfo(batch)
                map.putAll(batch)
            }
            return
        }
        // Same batching, binding and matching as fetchAR3DModelInfo, against the bg filter table,
        // with bg_filter_type in column 1.
        val builder = StringBuilder("SELECT `uid`,`bg_filter_type`,`ar_print_fk_id` FROM `ARBgFilterInfo` WHERE `ar_print_fk_id` IN (")
        val keyCount = map.size()
        androidx.room.util.appendPlaceholders(builder, keyCount)
        val query = RoomSQLiteQuery.acquire(builder.append(")").toString(), keyCount)
        var argIndex = 1
        for (index in 0 until map.size()) {
            query.bindLong(argIndex, map.keyAt(index))
            argIndex++
        }
        val cursor = (first as WeldevikDataBase_Impl).query(query)
        try {
            val keyColumn = androidx.room.util.getColumnIndex(cursor, "ar_print_fk_id")
            if (keyColumn == -1) {
                return
            }
            while (cursor.moveToNext()) {
                if (!cursor.isNull(keyColumn)) {
                    val key = cursor.getLong(keyColumn)
                    if (map.containsKey(key)) {
                        val uid = cursor.getInt(0)
                        val filterType = cursor.getInt(1)
                        val ralneLioId = cursor.getInt(2)
                        map.put(key, ARBgFilterInfo(uid, filterType, ralneLioId))
                    }
                }
            }
        } finally {
            cursor.close()
        }
    }

    fun fetchARBubbleInfo(map: LongSparseArray<Any?>) {
        if (map.isEmpty()) {
            return
        }
        if (map.size() > 999) {
            var batch = LongSparseArray<Any?>(999)
            val size = map.size()
            var index = 0
            var count = 0
            while (index < size) {
                batch.put(map.keyAt(index), null)
                index++
                if (++count == 999) {
                    fetchARBubbleInfo(batch)
                    map.putAll(batch)
                    batch = LongSparseArray(999)
                    count = 0
                }
            }
            if (count > 0) {
                fetchARBubbleInfo(batch)
                map.putAll(batch)
            }
            return
        }
        // Same flow as the other fetchers. The bubble row adds a nullable image path and an upload
        // flag stored as an integer.
        val builder = StringBuilder("SELECT `uid`,`bubble_type`,`bubble_image_path`,`is_image_uploaded`,`ar_print_fk_id` FROM `ARBubbleInfo` WHERE `ar_print_fk_id` IN (")
        val keyCount = map.size()
        androidx.room.util.appendPlaceholders(builder, keyCount)
        val query = RoomSQLiteQuery.acquire(builder.append(")").toString(), keyCount)
        var argIndex = 1
        for (index in 0 until map.size()) {
            query.bindLong(argIndex, map.keyAt(index))
            argIndex++
        }
        val cursor = (first as WeldevikDataBase_Impl).query(query)
        try {
            val keyColumn = androidx.room.util.getColumnIndex(cursor, "ar_print_fk_id")
            if (keyColumn == -1) {
                return
            }
            while (cursor.moveToNext()) {
                if (!cursor.isNull(keyColumn)) {
                    val key = cursor.getLong(keyColumn)
                    if (map.containsKey(key)) {
                        val uid = cursor.getInt(0)
                        val bubbleType = cursor.getInt(1)
                        // A NULL path is kept as null instead of being read as a string.
                        val imagePath = if (cursor.isNull(2)) null else cursor.getString(2)
                        // Any nonzero value reads as true and 0 reads as false.
                        val isUploaded = cursor.getInt(3) != 0
                        val ralneLioId = cursor.getInt(4)
                        map.put(key, ARBubbleInfo(uid, bubbleType, imagePath, isUploaded, ralneLioId))
                    }
                }
            }
        } finally {
            cursor.close()
        }
    }

    fun fetchARDoodleInfo(map: LongSparseArray<Any?>) {
        if (map.isEmpty()) {
            return
        }
        if (map.size() > 999) {
            var batch = LongSparseArray<Any?>(999)
            val size = map.size()
            var index = 0
            var count = 0
            while (index < size) {
                batch.put(map.keyAt(index), null)
                index++
                if (++count == 999) {
                    fetchARDoodleInfo(batch)
                    map.putAll(batch)
                    batch = LongSparseArray(999)
                    count = 0
                }
            }
            if (count > 0) {
                fetchARDoodleInfo(batch)
                map.putAll(batch)
            }
            return
        }
        // Same flow as the other fetchers. The doodle row has two nullable paths, an integer
        // upload flag and a float scale factor.
        val builder = StringBuilder("SELECT `uid`,`animation_type`,`doodle_image_path`,`doodle_image_for_ar_scan_path`,`is_image_uploaded`,`scale_factor`,`ar_print_fk_id` FROM `ARDoodleInfo` WHERE `ar_print_fk_id` IN (")
        val keyCount = map.size()
        androidx.room.util.appendPlaceholders(builder, keyCount)
        val query = RoomSQLiteQuery.acquire(builder.append(")").toString(), keyCount)
        var argIndex = 1
        for (index in 0 until map.size()) {
            query.bindLong(argIndex, map.keyAt(index))
            argIndex++
        }
        val cursor = (first as WeldevikDataBase_Impl).query(query)
        try {
            val keyColumn = androidx.room.util.getColumnIndex(cursor, "ar_print_fk_id")
            if (keyColumn == -1) {
                return
            }
            while (cursor.moveToNext()) {
                if (!cursor.isNull(keyColumn)) {
                    val key = cursor.getLong(keyColumn)
                    if (map.containsKey(key)) {
                        val uid = cursor.getInt(0)
                        val animationType = cursor.getInt(1)
                        val imagePath = if (cursor.isNull(2)) null else cursor.getString(2)
                        val scanImagePath = if (cursor.isNull(3)) null else cursor.getString(3)
                        val isUploaded = cursor.getInt(4) != 0
                        // scale_factor is read as a float from column 5.
                        val scaleFactor = cursor.getFloat(5)
                        val ralneLioId = cursor.getInt(6)
                        map.put(key, ARDoodleInfo(uid, animationType, imagePath, scanImagePath, isUploaded, scaleFactor, ralneLioId))
                    }
                }
            }
        } finally {
            cursor.close()
        }
    }

    fun fetchARSketchIconInfo(map: LongSparseArray<Any?>) {
        if (map.isEmpty()) {
            return
        }
        if (map.size() > 999) {
            var batch = LongSparseArray<Any?>(999)
            val size = map.size()
            var index = 0
            var count = 0
            while (index < size) {
                batch.put(map.keyAt(index), null)
                index++
                if (++count == 999) {
                    fetchARSketchIconInfo(batch)
                    map.putAll(batch)
                    batch = LongSparseArray(999)
                    count = 0
                }
            }
            if (count > 0) {
                fetchARSketchIconInfo(batch)
                map.putAll(batch)
            }
            return
        }
        // Same flow again for sketch icons, with a nullable icon path and an integer upload flag.
        val builder = StringBuilder("SELECT `uid`,`icon_image_path`,`is_image_uploaded`,`ar_print_fk_id` FROM `ARSketchIconInfo` WHERE `ar_print_fk_id` IN (")
        val keyCount = map.size()
        androidx.room.util.appendPlaceholders(builder, keyCount)
        val query = RoomSQLiteQuery.acquire(builder.append(")").toString(), keyCount)
        var argIndex = 1
        for (index in 0 until map.size()) {
            query.bindLong(argIndex, map.keyAt(index))
            argIndex++
        }
        val cursor = (first as WeldevikDataBase_Impl).query(query)
        try {
            val keyColumn = androidx.room.util.getColumnIndex(cursor, "ar_print_fk_id")
            if (keyColumn == -1) {
                return
            }
            while (cursor.moveToNext()) {
                if (!cursor.isNull(keyColumn)) {
                    val key = cursor.getLong(keyColumn)
                    if (map.containsKey(key)) {
                        val uid = cursor.getInt(0)
                        val iconPath = if (cursor.isNull(1)) null else cursor.getString(1)
                        val isUploaded = cursor.getInt(2) != 0
                        val ralneLioId = cursor.getInt(3)
                        // The constructor takes ralneLioId before iconPath, unlike the order of the
                        // SELECT list.
                        map.put(key, ARSketchIconInfo(uid, ralneLioId, iconPath, isUploaded))
                    }
                }
            }
        } finally {
            cursor.close()
        }
    }

    fun fetchARTextInfo(map: LongSparseArray<Any?>) {
        if (map.isEmpty()) {
            return
        }
        if (map.size() > 999) {
            var batch = LongSparseArray<Any?>(999)
            val size = map.size()
            var index = 0
            var count = 0
            while (index < size) {
                batch.put(map.keyAt(index), null)
                index++
                if (++count == 999) {
                    fetchARTextInfo(batch)
                    map.putAll(batch)
                    batch = LongSparseArray(999)
                    count = 0
                }
            }
            if (count > 0) {
                fetchARTextInfo(batch)
                map.putAll(batch)
            }
            return
        }
        val builder = StringBuilder("SELECT `uid`,`text_content`,`font_name`,`font_size`,`text_color`,`animation_type`,`relative_pos_x_percent`,`relative_pos_y_percent`,`text_rect_width_percent`,`text_rect_height_percent`,`rotation`,`ar_print_fk_id`,`text_content_saved_image_path`,`text_alignment_type` FROM `ARTextInfo` WHERE `ar_print_fk_id` IN (")
        val keyCount = map.size()
        androidx.room.util.appendPlaceholders(builder, keyCount)
        val query = RoomSQLiteQuery.acquire(builder.append(")").toString(), keyCount)
        var argIndex = 1
        for (index in 0 until map.size()) {
            query.bindLong(argIndex, map.keyAt(index))
            argIndex++
        }
        val cursor = (first as WeldevikDataBase_Impl).query(query)
        try {
            val keyColumn = androidx.room.util.getColumnIndex(cursor, "ar_print_fk_id")
            if (keyColumn == -1) {
                return
            }
            while (cursor.moveToNext()) {
                if (!cursor.isNull(keyColumn)) {
                    val key = cursor.getLong(keyColumn)
                    if (map.containsKey(key)) {
                        val uid = cursor.getInt(0)
                        val textContent = if (cursor.isNull(1)) null else cursor.getString(1)
                        val fontName = if (cursor.isNull(2)) null else cursor.getString(2)
                        val fontSize = cursor.getFloat(3)
                        val textColor = if (cursor.isNull(4)) null else cursor.getString(4)
                        val animationType = cursor.getInt(5)
                        val posXPercent = cursor.getFloat(6)
                        val posYPercent = cursor.getFloat(7)
                        val widthPercent = cursor.getFloat(8)
                        val heightPercent = cursor.getFloat(9)
                        val rotation = cursor.getFloat(10)
                        val ralneLioId = cursor.getInt(11)
                        val savedImagePath = if (cursor.isNull(12)) null else cursor.getString(12)
                        val alignmentType = cursor.getInt(13)
                        map.put(
                            key,
                            ARTextInfo(
                                uid, textContent!!, fontName!!, fontSize, textColor!!, animationType, posXPercent,
                                posYPercent, widthPercent, heightPercent, rotation, ralneLioId, savedImagePath,
                                alignmentType
                            )
                        )
                    }
                }
            }
        } finally {
            cursor.close()
        }
    }

    override fun onValue(value: Any) {
        (value as Number).toByte()
    }

    /**
     * Loads the print rows for the requested image history ids, then the six related records of
     * each row, and stores one ArPrintDetails per matched key. Uses the same 999-key batching and
     * empty-map early return as the relation fetchers.
     */
    fun fetchRalneLio(map: LongSparseArray<Any?>) {
        if (map.isEmpty()) {
            return
        }
        if (map.size() > 999) {
            var batch = LongSparseArray<Any?>(999)
            val size = map.size()
            var index = 0
            var count = 0
            while (index < size) {
                batch.put(map.keyAt(index), null)
                index++
                if (++count == 999) {
                    fetchRalneLio(batch)
                    map.putAll(batch)
                    batch = LongSparseArray(999)
                    count = 0
                }
            }
            if (count > 0) {
                fetchRalneLio(batch)
                map.putAll(batch)
            }
            return
        }
        // One row per print. image_history_fk_id, the last column, is the key matched against map.
        val builder = StringBuilder("SELECT `uid`,`ar_print_uid`,`expiry_date`,`short_url`,`password`,`ar_model_type`,`is_ref_image_uploaded`,`printer_id`,`printer_color`,`firmware_version`,`qr_code_position`,`qr_code_color`,`data_server_type`,`image_history_fk_id` FROM `ArPrint` WHERE `image_history_fk_id` IN (")
        val keyCount = map.size()
        androidx.room.util.appendPlaceholders(builder, keyCount)
        val query = RoomSQLiteQuery.acquire(builder.append(")").toString(), keyCount)
        var argIndex = 1
        for (index in 0 until map.size()) {
            query.bindLong(argIndex, map.keyAt(index))
            argIndex++
        }
        // Runs through Room's query helper on the database in first, without copying the cursor
        // and without a cancellation signal.
        val cursor = androidx.room.util.query(first as WeldevikDataBase_Impl, query, false, null)
        try {
            val keyColumn = androidx.room.util.getColumnIndex(cursor, "image_history_fk_id")
            if (keyColumn == -1) {
                return
            }
            // First pass: gathers the uid of every print row into six key sets, one per related
            // table.
            val modelInfos = LongSparseArray<Any?>()
            val bgFilterInfos = LongSparseArray<Any?>()
            val bubbleInfos = LongSparseArray<Any?>()
            val doodleInfos = LongSparseArray<Any?>()
            val textInfos = LongSparseArray<Any?>()
            val sketchIconInfos = LongSparseArray<Any?>()
            while (cursor.moveToNext()) {
                // Every related lookup is keyed by column 0, the print's uid, which the related
                // fetchers match against their ar_print_fk_id.
                if (!cursor.isNull(0)) {
                    modelInfos.put(cursor.getLong(0), null)
                }
                if (!cursor.isNull(0)) {
                    bgFilterInfos.put(cursor.getLong(0), null)
                }
                if (!cursor.isNull(0)) {
                    bubbleInfos.put(cursor.getLong(0), null)
                }
                if (!cursor.isNull(0)) {
                    doodleInfos.put(cursor.getLong(0), null)
                }
                if (!cursor.isNull(0)) {
                    textInfos.put(cursor.getLong(0), null)
                }
                if (!cursor.isNull(0)) {
                    sketchIconInfos.put(cursor.getLong(0), null)
                }
            }
            // Rewinds to before the first row so the second pass sees every row again.
            cursor.moveToPosition(-1)
            // Each call fills its own map. A uid with no related row keeps null.
            fetchAR3DModelInfo(modelInfos)
            fetchARBgFilterInfo(bgFilterInfos)
            fetchARBubbleInfo(bubbleInfos)
            fetchARDoodleInfo(doodleInfos)
            fetchARTextInfo(textInfos)
            fetchARSketchIconInfo(sketchIconInfos)
            while (cursor.moveToNext()) {
                // Second pass: rows are matched on image_history_fk_id, and only requested keys
                // produce a result.
                val key = cursor.getLong(keyColumn)
                if (map.containsKey(key)) {
                    // A row whose fourteen columns are all NULL yields a null print. Otherwise
                    // every column is read by its position in the SELECT list.
                    val ralneLio: ArPrint?
                    if (cursor.isNull(0) && cursor.isNull(1) && cursor.isNull(2) && cursor.isNull(3) && cursor.isNull(4)
                        && cursor.isNull(5) && cursor.isNull(6) && cursor.isNull(7) && cursor.isNull(8)
                        && cursor.isNull(9) && cursor.isNull(10) && cursor.isNull(11) && cursor.isNull(12)
                        && cursor.isNull(13)
                    ) {
                        ralneLio = null
                    } else {
                        val uid = cursor.getInt(0)
                        val ralneLioUid = if (cursor.isNull(1)) null else cursor.getString(1)
                        val expiryDate = if (cursor.isNull(2)) null else cursor.getString(2)
                        val shortUrl = if (cursor.isNull(3)) null else cursor.getString(3)
                        val password = if (cursor.isNull(4)) null else cursor.getString(4)
                        val modelType = cursor.getInt(5)
                        val isRefImageUploaded = cursor.getInt(6) != 0
                        val printerId = if (cursor.isNull(7)) null else cursor.getString(7)
                        val printerColor = if (cursor.isNull(8)) null else cursor.getString(8)
                        val firmwareVersion = if (cursor.isNull(9)) null else cursor.getString(9)
                        val qrCodePosition = cursor.getInt(10)
                        val qrCodeColor = cursor.getInt(11)
                        val dataServerType = cursor.getInt(12)
                        val imageHistoryId = cursor.getInt(13)
                        // ar_print_uid, password and printer_color are asserted with !!, so a NULL
                        // in any of them throws NullPointerException out of the fetch.
                        ralneLio = ArPrint(
                            uid, ralneLioUid!!, expiryDate, shortUrl, password!!, modelType, isRefImageUploaded,
                            printerId, printerColor!!, firmwareVersion, qrCodePosition, qrCodeColor, dataServerType,
                            imageHistoryId
                        )
                    }
                    val modelInfo: AR3DModelInfo?
                    if (!cursor.isNull(0)) {
                        // Related records are looked up by the same uid gathered in the first
                        // pass. A NULL uid gives null for all six.
                        modelInfo = modelInfos.get(cursor.getLong(0)) as AR3DModelInfo?
                    } else {
                        modelInfo = null
                    }
                    val bgFilterInfo = if (!cursor.isNull(0)) bgFilterInfos.get(cursor.getLong(0)) as ARBgFilterInfo? else null
                    val bubbleInfo = if (!cursor.isNull(0)) bubbleInfos.get(cursor.getLong(0)) as ARBubbleInfo? else null
                    val doodleInfo = if (!cursor.isNull(0)) doodleInfos.get(cursor.getLong(0)) as ARDoodleInfo? else null
                    val textInfo = if (!cursor.isNull(0)) textInfos.get(cursor.getLong(0)) as ARTextInfo? else null
                    val sketchIconInfo = if (!cursor.isNull(0)) sketchIconInfos.get(cursor.getLong(0)) as ARSketchIconInfo? else null
                    // When several prints share an image history id, the last row read replaces
                    // the earlier ones in map.
                    map.put(key, ArPrintDetails(ralneLio, modelInfo, bgFilterInfo, bubbleInfo, doodleInfo, textInfo, sketchIconInfo))
                }
            }
        } finally {
            cursor.close()
        }
    }

    /**
     * Kind 3 binds a collage row and every other kind binds a font row. Each branch expects model
     * to be of its matching type and throws ClassCastException otherwise.
     */
    override fun onItemClick(position: Int, itemView: View, model: Any) {
        when (kind) {
            3 -> {
                val collageModel = model as CollagePrintModel
                // resId always names the child being looked up, so the exception at the end
                // reports the first one that is absent: imageViewSelected first, then
                // imageViewCollage.
                var resId = R.id.imageViewSelected
                val selectedView: View? = ViewBindings.findChildViewById<ImageView>(itemView, R.id.imageViewSelected)
                if (selectedView != null) {
                    resId = R.id.imageViewCollage
                    val imageView = ViewBindings.findChildViewById<ImageView>(itemView, R.id.imageViewCollage)
                    if (imageView != null) {
                        // Checks that the row root is a ConstraintLayout. Any other type throws
                        // ClassCastException here.
                        itemView as ConstraintLayout
                        val picker = first as CollagePicker
                        // Only the row at the picker's selectedPosition shows the marker.
                        // INVISIBLE keeps the marker's space, so the layout of the row does not
                        // change.
                        if (position == picker.selectedPosition) {
                            selectedView.setVisibility(View.VISIBLE)
                        } else {
                            selectedView.setVisibility(View.INVISIBLE)
                        }
                        // thumbnailSmall is a drawable resource name, looked up in the app's own
                        // package at bind time. getIdentifier returns 0 when no drawable has that
                        // name.
                        val thumbnailSmall = collageModel.thumbnailSmall
                        val context = picker.context
                        imageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                context.resources.getIdentifier(thumbnailSmall, "drawable", context.packageName)
                            )
                        )
                        // Draws the image view through a software layer whose paint has
                        // anti-aliasing and bitmap filtering turned on.
                        val paint = Paint()
                        paint.setAntiAlias(true)
                        paint.setFilterBitmap(true)
                        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, paint)
                        return
                    }
                }
                // Reached only when a required child is absent.
                val resourceName = itemView.resources.getResourceName(resId)
                throw NullPointerException("Missing required view with ID: " + resourceName)
            }

            else -> {
                val fontModel = model as FontSelectModel
                val fontText = itemView.findViewById<TextView>(R.id.txtSelectFontViewModel)
                val backgroundImage = itemView.findViewById<ImageView>(R.id.imgSelectedFont)
                val shadowImage = itemView.findViewById<ImageView>(R.id.imgShadowFont)
                val tickImage = itemView.findViewById<ImageView>(R.id.imgSelectedFontTick)
                // A shadow entry shows only the shadow icon, on or off by isSelected, and hides
                // the font name and the tick.
                if (fontModel.isShadow) {
                    if (fontModel.isSelected) {
                        backgroundImage.setImageResource(R.drawable.ic_shadow_on)
                    } else {
                        backgroundImage.setImageResource(R.drawable.ic_shadow_off)
                    }
                    shadowImage.setVisibility(View.VISIBLE)
                    fontText.setVisibility(View.INVISIBLE)
                    tickImage.setVisibility(View.INVISIBLE)
                } else {
                    // A regular font shows its name in its own typeface on the selection
                    // background, with the tick only while isSelected holds, the flag that
                    // onItemSelected clears.
                    tickImage.setVisibility(if (fontModel.isSelected) View.VISIBLE else View.INVISIBLE)
                    backgroundImage.setImageResource(R.drawable.text_editor_selected_text_font_background)
                    shadowImage.setVisibility(View.INVISIBLE)
                    fontText.setVisibility(View.VISIBLE)
                    fontText.setTypeface(fontModel.typeface)
                }
            }
        }
    }

    /**
     * Resets every table slot to -1 without shrinking the table, and drops the span item list.
     * Until a new list is put in second, the offset methods adjust only the table.
     */
    fun clear() {
        val data = first as IntArray?
        if (data != null) {
            Arrays.fill(data, -1)
        }
        second = null
    }

    /**
     * Kind 13 forwards to the CompletableObserver. Every other kind treats first as a
     * MaybeObserver, whose onComplete signals that no value came.
     */
    override fun onComplete() {
        when (kind) {
            13 -> (first as CompletableObserver).onComplete()
            else -> (first as MaybeObserver<*>).onComplete()
        }
    }

    override fun onError(error: Throwable) {
        when (kind) {
            // Kind 13 lets the Predicate in second decide: true turns the error into completion,
            // and false passes the error on. Example: a predicate accepting IOException makes an
            // IOException end the stream normally.
            13 -> {
                val observer = first as CompletableObserver
                val accepted: Boolean
                try {
                    accepted = (second as Predicate<Throwable>).test(error)
                } catch (e2: Throwable) {
                    Exceptions.throwIfFatal(e2)
                    observer.onError(CompositeException(error, e2))
                    return
                }
                if (accepted) {
                    observer.onComplete()
                } else {
                    observer.onError(error)
                }
            }

            else -> (first as MaybeObserver<*>).onError(error)
        }
    }

    override fun onFailure(error: Throwable) {
        when (kind) {
            1 -> {
                // The capture pipeline's error hand-over is internal to CameraX.
                throw UnsupportedOperationException("CameraX capture request callbacks are internal to CameraX", error)
            }

            // Kind 8 keeps the target as an Int in first. Target 2 failing with a
            // CancellationException takes the first call, with no throwable passed. Any other
            // failure passes the error along with the readable target name from TargetUtils.
            8 -> {
                val target = first as Int
                if (target == 2 && error is CancellationException) {
                    com.bumptech.glide.e_2.g(
                        "SurfaceProcessorNode",
                        "Downstream VideoCapture failed to provide Surface."
                    )
                } else {
                    com.bumptech.glide.e_2.E(
                        "SurfaceProcessorNode",
                        "Downstream node failed to provide Surface. Target: " + androidx.camera.core.processing.TargetUtils.getHumanReadableName(target),
                        error
                    )
                }
            }

            // Kind 10 rethrows the failure wrapped in an IllegalStateException, keeping the
            // original as its cause.
            10 -> throw IllegalStateException("SurfaceReleaseFuture did not complete nicely.", error)
            // Kind 20 ignores failures.
            20 -> {}
            else -> {
                // The surface request's own result callback: its results are built inside CameraX.
                throw UnsupportedOperationException("SurfaceRequest results are built inside CameraX", error)
            }
        }
    }

    override fun onSuccess(value: Any?) {
        when (kind) {
            1 -> throw UnsupportedOperationException("CameraX capture request callbacks are internal to CameraX")
            // Kind 8 hands the output to the SurfaceProcessor in second. A ProcessingException is
            // caught and handed with a message to the e_2.k call instead of propagating, while
            // other exceptions still propagate.
            8 -> {
                val output = value as SurfaceOutput
                try {
                    (second as SurfaceProcessor).onOutputSurface(output)
                } catch (e1: ProcessingException) {
                    com.bumptech.glide.e_2.k(
                        "SurfaceProcessorNode",
                        "Failed to send SurfaceOutput to SurfaceProcessor.", e1
                    )
                }
            }

            // PreviewView's TextureView implementation releasing its detached SurfaceTexture:
            // internal to CameraX.
            10 -> throw UnsupportedOperationException("PreviewView's surface release is internal to CameraX")

            // Kind 14 forwards to the MaybeObserver in first. A null value throws
            // NullPointerException at the !! before the observer sees it.
            14 -> (first as MaybeObserver<Any?>).onSuccess(value!!)
            20 -> throw UnsupportedOperationException("the camera's release bookkeeping is internal to CameraX")

            else -> throw UnsupportedOperationException("SurfaceRequest results are built inside CameraX")
        }
    }

    /**
     * Kind 0. Runs the shared update statement inside a transaction, with id bound to its first
     * argument. endTransaction commits only if setTransactionSuccessful ran, so a failing update
     * rolls back.
     */
    fun executeStatement(id: Int) {
        val db: WeldevikDataBase = first as WeldevikDataBase_Impl
        // Rejects calls made inside a suspending transaction before anything is acquired.
        db.assertNotSuspendingTransaction()
        val statement = second as SharedStatement
        val compiled = statement.acquire()
        compiled.bindLong(1, id.toLong())
        db.beginTransaction()
        try {
            compiled.executeUpdateDelete()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            // Released in finally after the transaction ends, so the compiled statement returns to
            // the SharedStatement even when the update throws.
            statement.release(compiled)
        }
    }

    // Grows the lookup table so the position fits, filling new slots with -1.
    fun ensureSize(position: Int) {
        val data = first as IntArray?
        if (data == null) {
            // The first allocation has at least 11 slots: position 3 gives max(3, 10) + 1 = 11,
            // and position 40 gives 41.
            val created = IntArray(Math.max(position, 10) + 1)
            first = created
            Arrays.fill(created, -1)
        } else if (position >= data.size) {
            var length = data.size
            // Doubles until the position fits. Example: size 11 and position 30 grow to 22, then
            // to 44.
            while (length <= position) {
                length *= 2
            }
            val grown = IntArray(length)
            first = grown
            System.arraycopy(data, 0, grown, 0, data.size)
            // Old slots keep their values, and only the added tail is set to -1.
            Arrays.fill(grown, data.size, grown.size, -1)
        }
    }

    /**
     * Adds the a config of each entry whose e flag is set to a ValidatingBuilder, in insertion
     * order. It also passes the names of those use cases and the camera name in first to the e_2.g
     * call.
     */
    fun getAttachedBuilder(): C0 {
        val builder = C0()
        val useCaseNames = ArrayList<String>()
        for (entry in (second as LinkedHashMap<String, L0_2>).entries) {
            val value = entry.value
            if (value.e) {
                builder.add(value.a)
                useCaseNames.add(entry.key)
            }
        }
        com.bumptech.glide.e_2.g("UseCaseAttachState", "All use case: " + useCaseNames + " for camera: " + (first as String))
        return builder
    }

    /**
     * Uses the same e filter as getAttachedBuilder and returns the a configs. The list is built
     * fresh, so later changes to the map do not show in the returned read-only collection.
     */
    fun getAttachedSessionConfigs(): Collection<Any?> {
        val list = ArrayList<Any?>()
        for (entry in (second as LinkedHashMap<String, L0_2>).entries) {
            if (entry.value.e) {
                list.add(entry.value.a)
            }
        }
        return Collections.unmodifiableCollection(list)
    }

    /**
     * Same as getAttachedSessionConfigs, but collects each entry's b config.
     */
    fun getAttachedUseCaseConfigs(): Collection<Any?> {
        val list = ArrayList<Any?>()
        for (entry in (second as LinkedHashMap<String, L0_2>).entries) {
            if (entry.value.e) {
                list.add(entry.value.b)
            }
        }
        return Collections.unmodifiableCollection(list)
    }

    /**
     * Every log method checks this first, so a message is only formatted when the logger accepts
     * the stored level.
     */
    fun isEnabled(): Boolean {
        return (first as Logger).isLoggable(second as Level)
    }

    /**
     * An unknown use-case name reports false instead of failing.
     */
    fun isUseCaseAttached(useCaseName: String?): Boolean {
        val useCases = second as LinkedHashMap<String?, L0_2>
        if (!useCases.containsKey(useCaseName)) {
            return false
        }
        return useCases[useCaseName]!!.e
    }

    /**
     * Branches on enum ordinals, so reordering the PrinterStatus constants changes which branch a
     * status takes. Ordinal 0 only clears isBusy on the result of q(). Ordinal 3 leaves isBusy set
     * and, after 100 ms on the main looper, runs a DelayedTask with the activity and the pending
     * request in second. Any other status clears isBusy and goes to handlePrinterStatus with a
     * null third argument.
     */
    override fun onStatusChanged(status: PrinterStatus, info: PrinterInfo?) {
        val ordinal = status.ordinal
        if (ordinal != 0) {
            val activity = first as SettingsActivity
            if (ordinal != 3) {
                android.support.v4.media.a_2.q().isBusy = false
                activity.handlePrinterStatus(status, info, null)
            } else {
                Handler(Looper.getMainLooper()).postDelayed(DelayedTask(activity, second as PendingRequest, 7), 100L)
            }
        } else {
            android.support.v4.media.a_2.q().isBusy = false
        }
    }

    /**
     * Example: direction 0, stream 5, endStream true and length 3 log "INBOUND DATA: streamId=5
     * endStream=true length=3 bytes=" followed by the hex preview. The printed length is the
     * argument, not the buffer size.
     */
    fun logData(direction: Int, streamId: Int, buffer: Buffer, length: Int, endStream: Boolean) {
        if (isEnabled()) {
            val message = directionName(direction) + " DATA: streamId=" + streamId + " endStream=" + endStream +
                " length=" + length + " bytes=" + readBufferPreview(buffer)
            (first as Logger).log(second as Level, message)
        }
    }

    /**
     * Copies the debug data into a fresh Buffer so readBufferPreview can be used for it too.
     * length reports the full size, while the printed bytes are capped at 64.
     */
    fun logGoAway(direction: Int, lastStreamId: Int, errorCode: Any?, debugData: ByteString) {
        if (isEnabled()) {
            val directionName = directionName(direction)
            val errorName = errorCode.toString()
            val length = debugData.size
            val buffer = Buffer()
            buffer.write(debugData)
            val message = directionName + " GO_AWAY: lastStreamId=" + lastStreamId + " errorCode=" + errorName +
                " length=" + length + " bytes=" + readBufferPreview(buffer)
            (first as Logger).log(second as Level, message)
        }
    }

    /**
     * The ping payload is printed as a decimal number, not as hex.
     */
    fun logPing(direction: Int, data: Long) {
        if (isEnabled()) {
            val message = directionName(direction) + " PING: ack=false bytes=" + data
            (first as Logger).log(second as Level, message)
        }
    }

    // Direction of an HTTP/2 frame as gRPC's frame logger names it.
    private fun directionName(direction: Int): String = if (direction == 1) "OUTBOUND" else "INBOUND"

    companion object {
        // Hex of the buffer contents, cut to the first 64 bytes.
        @JvmStatic
        fun readBufferPreview(buffer: Buffer): String {
            val size = buffer.size
            // Buffers of up to 64 bytes print in full with no suffix. A 100-byte buffer prints its
            // first 64 bytes as 128 hex digits followed by "...". snapshot copies without
            // consuming, so the buffer is left unchanged.
            if (size <= 64L) {
                return buffer.snapshot().hex()
            }
            val byteCount = Math.min(size, 64L).toInt()
            return StringBuilder().append((if (byteCount == 0) ByteString.EMPTY else buffer.snapshot(byteCount)).hex())
                .append("...").toString()
        }

        /**
         * Checks eight required children in a fixed order and fails at the first absent one. On
         * success it returns a kind 17 holder with the root layout in first and the last child in
         * second.
         */
        @JvmStatic
        fun bind(view: View): DispatchHolder2 {
            // resId always holds the id being checked, so the exception names the child that
            // failed.
            var resId = 2131361953
            if (ViewBindings.findChildViewById<ImageView>(view, 2131361953) != null) {
                resId = 2131361954
                if (ViewBindings.findChildViewById<TextView>(view, 2131361954) != null) {
                    resId = 2131361963
                    if (ViewBindings.findChildViewById<ImageView>(view, 2131361963) != null) {
                        resId = 2131361968
                        if (ViewBindings.findChildViewById<TextView>(view, 2131361968) != null) {
                            // The root must be a ConstraintLayout. This cast only runs after the
                            // first four children have been found, and a root of another type
                            // throws ClassCastException.
                            val layout = view as ConstraintLayout
                            resId = 2131362282
                            if (ViewBindings.findChildViewById<LinearLayout>(view, 2131362282) != null) {
                                resId = 2131362426
                                if (ViewBindings.findChildViewById<ImageView>(view, 2131362426) != null) {
                                    resId = 2131362427
                                    if (ViewBindings.findChildViewById<TextView>(view, 2131362427) != null) {
                                        resId = 2131363035
                                        val childView = ViewBindings.findChildViewById<View>(view, 2131363035)
                                        if (childView != null) {
                                            return DispatchHolder2(layout, layout, childView)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            val resourceName = view.resources.getResourceName(resId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
    }
}
