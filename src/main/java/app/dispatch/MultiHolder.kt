package app.dispatch

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Editable
import android.text.Selection
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.e_2
import androidx.lifecycle.Q_2
import androidx.lifecycle.T_2
import androidx.lifecycle.U_2
import androidx.lifecycle.W_2
import androidx.lifecycle.X_2
import androidx.recyclerview.widget.n0_2
import app.ar.AnimItem
import app.ar.ArThreeDimenEntry
import app.ar.PenColorItem
import app.ar.actions.ActionLambda
import app.ar.helpers.EmojiInitializer
import app.ar.runner.ActivityRunner
import app.ralnelio.FilterPreviewCallback
import app.jalnetec.tasks.TaskRunnable
import app.jalnetec.util.DrawableUtils
import app.bluetooth.PrinterResultListener
import app.bluetooth.PrinterStatus
import app.callbacks.ConditionProvider
import app.device.connection.SettingsDateCallback
import app.errors.PrinterError
import app.imageeditor.ui.ActionCallbackDispatcher
import app.imageeditor.ui.AdapterCallbacks
import app.imageeditor.ui.ImageEditorCallbacks2
import app.imageeditor.ui.OptionSelectHandler
import app.imageeditor.ui.SelectableAdapter
import app.printer.PrinterStatusBuilder
import app.splash.CarouselItemBinding
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase_Impl
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import com.elsadex.instaxsquarelink.ui.components.SquareFrameLayout
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity
import com.dordato.texteditor.texteditor.model.ColorListModel
import java.io.IOException
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.ArrayList
import y1.u_2

class MultiHolder : AdapterCallbacks, PrinterResultListener, CarouselItemBinding, u_2 {

    companion object {
        @JvmStatic
        fun deleteSpan(editable: Editable, event: KeyEvent, backward: Boolean): Boolean {
            // Any held modifier leaves the key to default handling.
            if (!KeyEvent.metaStateHasNoModifiers(event.metaState)) return false
            val selectionStart = Selection.getSelectionStart(editable)
            val selectionEnd = Selection.getSelectionEnd(editable)
            // Only a collapsed caret qualifies. A range selection or an absent one (-1) falls
            // through to false.
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                val emojiSpan =
                    editable.getSpans(selectionStart, selectionEnd, E0.j_2::class.java)
                if (emojiSpan?.isNotEmpty() == true) {
                    for (emojiSpan1 in emojiSpan) {
                        val spanStart = editable.getSpanStart(emojiSpan1)
                        val spanEnd = editable.getSpanEnd(emojiSpan1)
                        // The whole span goes in one step when the caret is strictly inside it, or
                        // when deleting backward at its start or forward at its end. Only the
                        // first matching span is removed, and true marks the key as handled.
                        if (backward && spanStart == selectionStart || (!backward && spanEnd == selectionStart) || (selectionStart > spanStart && selectionStart < spanEnd)) {
                            editable.delete(spanStart, spanEnd)
                            return true
                        }
                    }
                }
            }
            return false
        }

        @JvmStatic
        fun inflate(inflater: LayoutInflater, group: ViewGroup?): MultiHolder {
            val view = inflater.inflate(2131558586, group, false)
            // missingId moves ahead before each lookup, so the exception names the first ID that
            // came back null. The holder is built only when all seven are present.
            var missingId = 2131361988
            if (C.p_2.j(2131361988, view) != null) {
                missingId = 2131362616
                if (C.p_2.j(2131362616, view) != null) {
                    missingId = 2131362619
                    val firstImage = C.p_2.j(2131362619, view) as ImageView?
                    if (firstImage != null) {
                        missingId = 2131362622
                        val secondImage = C.p_2.j(2131362622, view) as ImageView?
                        if (secondImage != null) {
                            missingId = 2131362690
                            if (C.p_2.j(2131362690, view) != null) {
                                missingId = 2131362909
                                if (C.p_2.j(2131362909, view) != null) {
                                    missingId = 2131363164
                                    if (C.p_2.j(2131363164, view) != null) {
                                        return MultiHolder(view as SquareFrameLayout, 10, firstImage, secondImage)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
    }

    // Selects which of the merged roles this instance serves.
    @JvmField
    var kind: Int

    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    @JvmField
    val third: Any?

    constructor(first: Any?, kind: Int, second: Any?, third: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    constructor(database: WeldevikDataBase_Impl) {
        kind = 0
        first = database
        second = RalneLioInsertion(database, 2)
        third = UpdateStatements(database, 0)
    }

    constructor(store: X_2, factory: W_2, defaultCreationExtras: N0.b_2) {
        kind = 8
        first = store
        second = factory
        third = defaultCreationExtras
    }

    /**
     * second is a fresh lock object guarding the deque in first. The capacity hint 3 matches the
     * cache limit.
     */
    constructor(removeCallback: q.a_2) {
        kind = 4
        second = Any()
        first = ArrayDeque<Any>(3)
        third = removeCallback
    }

    /**
     * Uses N0.a_2.b as the default extras.
     */
    constructor(store: X_2, factory: W_2) : this(store, factory, N0.a_2.b)

    constructor(container: W.e_2) {
        kind = 7
        first = ArrayList<Any>()
        second = X.b_2()
        third = container
    }

    constructor(data: l2.m_2, factory: M3.c_2) {
        kind = 2
        third = E0.e_2()
        first = factory
        second = data
    }

    override fun onItemAction(view: View, item: Any, position: Int, isCurrentSelection: Boolean) {
        // Kinds 3, 12 and 13 are handled explicitly. Every other kind is cast to the pen color
        // types, so any other kind reaching here must hold those types or a ClassCastException
        // follows.
        when (kind) {
            3 -> {
                val model = item as ColorListModel
                val layout = view.findViewById<ImageView>(R.id.colorListItemSelectedRing)
                val colorImage = view.findViewById<ImageView>(R.id.colorRing)
                // INVISIBLE keeps the ring's space, so the item keeps its size across selection
                // changes.
                layout.visibility = if (isCurrentSelection) ImageView.VISIBLE else ImageView.INVISIBLE
                colorImage.setImageResource(model.drawable)
            }

            12 -> {
                val eleItem = item as ArThreeDimenEntry
                val parentImg = view.findViewById<ImageView>(R.id.imageView)
                parentImg.background =
                    DrawableUtils.loadDrawable(
                        (third as EmojiInitializer).context,
                        ((second as (ArrayList<ArThreeDimenEntry>)).get(position)).modelIndex
                    )
                // Resource 0 clears the selection overlay and leaves the background drawable in
                // place.
                if (isCurrentSelection) parentImg.setImageResource(R.drawable.ic_item_selected) else parentImg.setImageResource(
                    0
                )
            }

            13 -> {
                val eleItem = item as AnimItem
                val parentImg = view.findViewById<ImageView>(R.id.imageView)
                parentImg.background =
                    DrawableUtils.loadDrawable(
                        (first as ActivityRunner).activity as ArEditScreenActivity,
                        ((third as ArrayList<AnimItem>).get(position)).animation
                    )
                if (isCurrentSelection) parentImg.setImageResource(R.drawable.ic_item_selected) else parentImg.setImageResource(
                    0
                )
            }

            else -> {
                val eleItem = item as PenColorItem
                val colorImage = view.findViewById<ImageView>(R.id.imageView)
                colorImage.background =
                    DrawableUtils.loadDrawable(
                        (third as FilterPreviewCallback).activity,
                        ((second as (ArrayList<PenColorItem>)).get(position)).color
                    )
                if (isCurrentSelection) colorImage.setImageResource(R.drawable.ic_item_selected) else colorImage.setImageResource(
                    0
                )
            }
        }
    }

    @Throws(IOException::class)
    override fun c(): Int {
        var orientation = -1
        // Rewinding to 0 lets every call read the header from the start, whatever earlier reads
        // consumed.
        val byteBuffer = ((first as ByteBuffer) as Buffer).position(0) as ByteBuffer?
        if (byteBuffer != null) {
            for (imageHeaderParser in (second as ArrayList<p1.e_2>)) {
                val t = imageHeaderParser.d(byteBuffer, third as s1.f_2)
                // The first parser that returns something other than -1 wins. With no parsers, or
                // none matching, -1 is returned.
                if (t != -1) {
                    orientation = t
                    break
                }
            }
        }
        return orientation
    }

    override fun e(options: BitmapFactory.Options?): Bitmap? {
        val byteBuffer = ((first as ByteBuffer) as Buffer).position(0) as ByteBuffer
        return BitmapFactory.decodeStream(L1.a_2(byteBuffer), null, options)
    }

    override fun f() {}

    // Only frames whose capture metadata has settled are queued; beyond three the oldest is closed.
    fun cacheImage(image: app.settings.P) {
        val imageInfo = image.y()
        val processingInfoHolder: B.s_2? =
            if (imageInfo is F.c_2) imageInfo.a else null
        // The image info must be F.c_2, otherwise this throws NullPointerException.
        val afState = processingInfoHolder!!.u()
        // Both other states must also be CONVERGED; a frame failing any check is closed at once.
        if ((afState == B.q_2.LOCKED_FOCUSED ||
                    afState == B.q_2.PASSIVE_FOCUSED) &&
            (processingInfoHolder.r() == B.p_2.CONVERGED &&
                    processingInfoHolder.i() == B.r_2.CONVERGED)) {
            // Eviction and insertion happen under one lock on second. The evicted frame is closed
            // after the lock is released.
            val temp = synchronized(second!!) {
                // New frames go to the head, so the tail is the oldest. With 3 held, one is
                // removed before adding, keeping at most 3.
                val last = if ((first as (ArrayDeque<Any>)).size >= 3) {
                    takeLast()
                } else null
                (first as (ArrayDeque<Any>)).addFirst(image)
                last
            }
            // An evicted frame is closed only when third is set.
            if (third != null && temp != null) {
                (temp as app.settings.P).close()
            }
        } else {
            image.close()
        }
    }

    fun takeLast(): Any {
        synchronized(second!!) {
            // Throws NoSuchElementException on an empty deque. The monitor is re-entrant, so
            // cacheImage may call this while holding the same lock.
            return (first as (ArrayDeque<Any>)).removeLast()
        }
    }

    @Throws(IOException::class)
    override fun h(): ImageType {
        val byteBuffer = ((first as ByteBuffer) as Buffer).position(0) as ByteBuffer
        return a.a_2.r(second as ArrayList<p1.e_2>, byteBuffer)
    }

    override fun onItemChanged(position: Int, adapter: SelectableAdapter, holder: n0_2) {
        when (kind) {
            3 -> {
                // An entry with a null colorId fires even when already selected. Others fire only
                // on a change of selection.
                if ((first as (ArrayList<ColorListModel>))[position].colorId == null || !adapter.isSelected(
                        position
                    )
                ) {
                    adapter.setSelectedPosition(position)
                    (second as OptionSelectHandler).invoke(
                        position,
                        (first as (ArrayList<ColorListModel>))[position].getColorFromRes(
                            (third as EmojiInitializer).context
                        )
                    )
                }
            }

            12 -> {
                if (adapter.isSelected(position)) return
                adapter.setSelectedPosition(position)
                (first as ImageEditorCallbacks2).invoke(
                    (second as (ArrayList<ArThreeDimenEntry>))[position], position
                )
            }

            13 -> {
                val runner = first as ActivityRunner
                // Clicks are ignored while the condition holds or within 500 ms of the last
                // accepted one. lastClickTime advances only on accepted clicks, and the action
                // fires even when the item is already selected.
                if (!((runner.condition as ConditionProvider).invoke() as Boolean) &&
                    SystemClock.elapsedRealtime() - runner.lastClickTime >= 500L
                ) {
                    runner.lastClickTime = SystemClock.elapsedRealtime()
                    if (!adapter.isSelected(position)) {
                        adapter.setSelectedPosition(position)
                    }
                    ((second as ActionLambda)).invoke(((third as (ArrayList<AnimItem>))[position]))
                }
            }

            else -> {
                if (adapter.isSelected(position)) {
                    return
                }
                adapter.setSelectedPosition(position)
                (first as ActionCallbackDispatcher).invoke((second as (ArrayList<PenColorItem>)).get(position))
            }
        }
    }

    fun <T : T_2> getOrCreateViewModel(modelClass: Class<T>, key: String): T {
        val viewModels = (first as X_2).a
        val viewModel = viewModels[key] as T_2?
        val factory = second as W_2
        if (modelClass.isInstance(viewModel)) {
            val savedStateFactory = factory as? Q_2
            if (savedStateFactory != null) {
                // isInstance is false for null, so viewModel is non-null here.
                checkNotNull(viewModel)
                val lifecycle = savedStateFactory.d
                // With no lifecycle the cached model is returned unchanged.
                if (lifecycle != null) {
                    androidx.lifecycle.N_2.a(
                        viewModel, checkNotNull(savedStateFactory.e),
                        lifecycle
                    )
                }
            }
            return viewModel as T
        }

        val creationExtras = N0.c_2(third as N0.b_2)
        // The key is passed to the factory through a copy of the default extras, which stay
        // unmodified.
        creationExtras.a.put(U_2.b, key)
        val created = try {
            factory.l(modelClass, creationExtras) as T
        } catch (_: AbstractMethodError) {
            factory.b(modelClass) as T
        }
        // A model replaced under the same key has b() called on it.
        val oldViewModel = viewModels.put(key, created) as T_2?
        oldViewModel?.b()
        return created
    }

    override fun onResult(status: PrinterStatus, error: PrinterError?) {
        val callback = second as SettingsDateCallback
        val activity: Activity = first as SettingsActivity
        // CONCURRENT_REQUEST retries on the main looper after 100 ms without clearing the flag.
        // Any other status clears it and reports on the UI thread.
        if (status != PrinterStatus.CONCURRENT_REQUEST) {
            android.support.v4.media.a_2.q().i_2 = false
            activity.runOnUiThread(
                TaskRunnable(callback, third as kotlin.jvm.internal.p_2, 5)
            )
        } else {
            Handler(Looper.getMainLooper()).postDelayed(
                TaskRunnable(activity, callback, 4), 100L)
        }
    }

    override fun applyModel(model: Any) {
        model as PrinterStatusBuilder
        (third as kotlin.jvm.internal.p_2).a = model.errorState
    }

    // Caches the glyph check in the metadata: 1 means missing, 2 means present.
    fun isEmojiSupported(cs: CharSequence, start: Int, end: Int,
                         emojiMetadata: E0.d_2): Boolean {
        // A value of 0 means unchecked, so the glyph check runs once per metadata object.
        if (emojiMetadata.c == 0) {
            val checker = third as E0.e_2
            val builders = E0.e_2.b
            if (builders.get() == null) {
                builders.set(StringBuilder())
            }
            val sb = builders.get() as StringBuilder
            // The shared builder is cleared before reuse, so text from an earlier call never leaks
            // in.
            sb.setLength(0)
            // Copies characters in [start, end), end excluded.
            for (i in start until end)
                sb.append(cs.get(i))
            val hasGlyph = g0.g_2.a(checker.a, sb.toString())
            emojiMetadata.c = if (hasGlyph) 2 else 1
        }
        return emojiMetadata.c == 2
    }

    fun measureWidget(measureStrategy: Int, widget: W.d_2, measurer: e_2): Boolean {
        val behaviours = widget.p0
        val measure = second as X.b_2
        measure.a = behaviours[0]
        measure.b = behaviours[1]
        measure.c = widget.q()
        measure.d = widget.k()
        measure.i = false
        measure.j = measureStrategy
        val horizontalMatch = measure.a == 3
        val verticalMatch = measure.b == 3
        // A match-constraint axis (3) with a positive ratio is switched to 1 when that axis's
        // anchor value is 4.
        val horizontalRatio = horizontalMatch && widget.W_3 > 0.0f
        val verticalRatio = verticalMatch && widget.W_3 > 0.0f
        val anchors = widget.t
        if (horizontalRatio && anchors[0] == 4) {
            measure.a = 1
        }
        if (verticalRatio && anchors[1] == 4) {
            measure.b = 1
        }
        measurer.b(widget, measure)
        widget.O(measure.e)
        widget.L(measure.f)
        widget.E = measure.h
        widget.I(measure.g)
        // The measure object in second is reused across calls, so the strategy is reset to keep it
        // from carrying into the next use.
        measure.j = 0
        return measure.i
    }

    fun layoutChild(container: W.e_2, level: Int, width: Int, height: Int) {
        val minWidth = container.b0
        val minHeight = container.c0
        // Minimums are cleared while the size is set, then restored. A negative minimum comes back
        // as 0, e.g. b0 = -5 becomes 0.
        container.b0 = 0
        container.c0 = 0
        container.O(width)
        container.L(height)
        if (minWidth < 0) container.b0 = 0 else container.b0 = minWidth
        if (minHeight < 0) container.c0 = 0
        else container.c0 = minHeight
        val target = third as W.e_2
        target.t0 = level
        target.U()
    }

    fun collectMatchConstraints(container: W.e_2) {
        (first as MutableList<W.d_2>).clear()
        var i = 0
        val childrenSize = container.q0.size
        while (i < childrenSize) {
            val child = container.q0[i] as W.d_2
            val anchors = child.p0
            if (anchors[0] == 3 || anchors[1] == 3) {
                (first as MutableList<W.d_2>).add(child)
            }
            i++
        }
        container.s0.b = true
    }
}
