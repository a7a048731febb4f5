/*
 * Gathers several unrelated helpers into one class, and which one an instance serves depends on
 * its constructor and the kind it sets. Those helpers are an emoji-aware delete-key handler, a
 * view-binding inflater, list item bind and tap callbacks, image header and decode helpers over a
 * ByteBuffer, a small camera frame queue, view model lookup, a printer result listener, an emoji
 * glyph check and ConstraintLayout measuring helpers. All shared state lives in first, second and
 * third, whose types differ by role. Each method casts those fields to the types of one role, so
 * it must only be called on an instance built for that role, or a ClassCastException follows.
 */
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
import androidx.constraintlayout.core.widgets.ConstraintWidget
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.RecyclerView
import app.ar.AnimItem
import app.ar.ArThreeDimenEntry
import app.ar.PenColorItem
import app.ar.actions.ActionLambda
import app.ar.helpers.EmojiInitializer
import app.ar.runner.ActivityRunner
import app.ralnelio.FilterPreviewCallback
import app.jalnetec.tasks.TaskRunnable
import app.jalnetec.util.WeldevikUtils as DrawableUtils
import app.bluetooth.PrinterResultListener
import app.bluetooth.PrinterStatus
import app.callbacks.ConditionProvider
import app.device.connection.SettingsDateCallback
import app.weldevik.WeldevikError as PrinterError
import app.imageeditor.ui.ActionCallbackDispatcher
import app.imageeditor.ui.AdapterCallbacks
import app.imageeditor.ui.ImageEditorCallbacks2
import app.imageeditor.ui.OptionSelectHandler
import app.imageeditor.ui.SelectableAdapter
import app.printer.PrinterStatusBuilder
import binding.CarouselItemBinding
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
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.CameraCaptureMetaData
import androidx.camera.core.impl.CameraCaptureResults
import androidx.camera.core.internal.utils.RingBuffer
import androidx.core.graphics.PaintCompat
import androidx.emoji2.text.EmojiSpan
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.ImageHeaderParserUtils
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.util.ByteBufferUtil
import kotlin.jvm.internal.Ref

class MultiHolder : AdapterCallbacks, PrinterResultListener, CarouselItemBinding {

    companion object {
        @JvmStatic
        fun deleteSpan(editable: Editable, event: KeyEvent, backward: Boolean): Boolean {
            // Any modifier key held during the key event leaves deletion to the default handling,
            // signalled by returning false.
            if (!KeyEvent.metaStateHasNoModifiers(event.metaState)) return false
            val selectionStart = Selection.getSelectionStart(editable)
            val selectionEnd = Selection.getSelectionEnd(editable)
            // Only a collapsed caret qualifies; a range selection or a missing selection (-1)
            // falls through to false.
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                val emojiSpan =
                    editable.getSpans(selectionStart, selectionEnd, EmojiSpan::class.java)
                if (emojiSpan?.isNotEmpty() == true) {
                    for (emojiSpan1 in emojiSpan) {
                        val spanStart = editable.getSpanStart(emojiSpan1)
                        val spanEnd = editable.getSpanEnd(emojiSpan1)
                        // The whole span goes in one step when the caret is strictly inside it, or
                        // when deleting backward at its end or forward at its start. Only the
                        // first matching span is removed, and true marks the key as handled.
                        if (backward && spanEnd == selectionStart || (!backward && spanStart == selectionStart) || (selectionStart > spanStart && selectionStart < spanEnd)) {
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
            // missingId is advanced before each lookup, so the exception names the first required
            // child that was not found.
            var missingId = 2131361988
            if (ViewBindings.findChildViewById<View>(view, 2131361988) != null) {
                missingId = 2131362616
                if (ViewBindings.findChildViewById<View>(view, 2131362616) != null) {
                    missingId = 2131362619
                    val firstImage = ViewBindings.findChildViewById<View>(view, 2131362619) as ImageView?
                    if (firstImage != null) {
                        missingId = 2131362622
                        val secondImage = ViewBindings.findChildViewById<View>(view, 2131362622) as ImageView?
                        if (secondImage != null) {
                            missingId = 2131362690
                            if (ViewBindings.findChildViewById<View>(view, 2131362690) != null) {
                                missingId = 2131362909
                                if (ViewBindings.findChildViewById<View>(view, 2131362909) != null) {
                                    missingId = 2131363164
                                    if (ViewBindings.findChildViewById<View>(view, 2131363164) != null) {
                                        // The root is cast to SquareFrameLayout and the two image
                                        // views are kept as second and third; the other children
                                        // are only checked for presence.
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

    /**
     * The meaning of these three fields depends on the role chosen at construction; they are fixed
     * then, while kind itself stays writable.
     */
    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    @JvmField
    val third: Any?

    // Kind 9 is the print history screen's binding: its root, grid and empty-list text.
    val root: Any? get() = first
    val multiGrid: Any? get() = second
    val emptyViewTxt: Any? get() = third

    // Kind 10 is a cell of item_multi_image (the icon collection's grids): its root, the image and
    // the check mark.
    val source: Any? get() = first
    val extra: Any? get() = second
    val secondary: Any? get() = third

    /**
     * This general form is used by inflate with kind 10; callers pass the role's three objects in
     * the same slots the methods later cast.
     */
    constructor(first: Any?, kind: Int, second: Any?, third: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Kind 0 keeps the database in first and builds a RalneLioInsertion and an UpdateStatements on
     * that same database for second and third.
     */
    constructor(database: WeldevikDataBase_Impl) {
        kind = 0
        first = database
        second = RalneLioInsertion(database, 2)
        third = UpdateStatements(database, 0)
    }

    /**
     * Kind 8 serves getOrCreateViewModel: the store caches models by key, the factory builds
     * missing ones, and the extras seed each creation.
     */
    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, defaultCreationExtras: CreationExtras) {
        kind = 8
        first = store
        second = factory
        third = defaultCreationExtras
    }

    /**
     * Kind 4 serves cacheImage and takeLast: a deque sized for three frames, a private lock
     * object, and the remove callback whose presence enables closing evicted frames.
     */
    constructor(removeCallback: RingBuffer.OnRemoveCallback<*>) {
        kind = 4
        second = Any()
        first = ArrayDeque<Any>(3)
        third = removeCallback
    }

    /**
     * Uses empty default extras.
     */
    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory) : this(store, factory, CreationExtras.Empty)

    /**
     * Kind 7 serves the constraint helpers: a list filled by collectMatchConstraints, one reusable
     * Measure for measureWidget, and the container that layoutChild lays out.
     */
    constructor(container: ConstraintWidgetContainer) {
        kind = 7
        first = ArrayList<Any>()
        second = BasicMeasure.Measure()
        third = container
    }

    /**
     * Kind 2 serves isEmojiSupported, which reads the new d_2 in third; note the factory goes into
     * first and the data into second, swapped from the parameter order.
     */
    constructor(data: Any?, factory: Any?) {
        kind = 2
        third = androidx.emoji2.text.d_2()
        first = factory
        second = data
    }

    /**
     * Binds one list cell by kind: kinds 3, 12 and 13 have their own branches, and every other
     * kind is treated as a pen colour list whose second holds the items and whose third holds a
     * FilterPreviewCallback.
     */
    override fun onItemAction(view: View, item: Any, position: Int, isCurrentSelection: Boolean) {
        when (kind) {
            3 -> {
                val model = item as ColorListModel
                val layout = view.findViewById<ImageView>(R.id.colorListItemSelectedRing)
                val colorImage = view.findViewById<ImageView>(R.id.colorRing)
                // INVISIBLE rather than GONE keeps the ring's space, so the cell does not change
                // size when selection moves.
                layout.visibility = if (isCurrentSelection) ImageView.VISIBLE else ImageView.INVISIBLE
                colorImage.setImageResource(model.drawable)
            }

            12 -> {
                val eleItem = item as ArThreeDimenEntry
                val parentImg = view.findViewById<ImageView>(R.id.imageView)
                // The background comes from the list entry at position, not from item, so the list
                // and the adapter positions must stay aligned or a wrong drawable or
                // IndexOutOfBoundsException results.
                parentImg.background =
                    DrawableUtils.loadDrawable(
                        (third as EmojiInitializer).context,
                        ((second as (ArrayList<ArThreeDimenEntry>)).get(position)).modelIndex
                    )
                // Resource 0 clears the image, so only the selected cell shows the check overlay
                // above its background.
                if (isCurrentSelection) parentImg.setImageResource(R.drawable.ic_item_selected) else parentImg.setImageResource(
                    0
                )
            }

            13 -> {
                val eleItem = item as AnimItem
                val parentImg = view.findViewById<ImageView>(R.id.imageView)
                // Here the context is the runner's activity, which must be an ArEditScreenActivity
                // or the cast fails.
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
    fun c(): Int {
        // -1 is the result when the buffer is missing or no parser recognises the orientation.
        var orientation = -1
        val byteBuffer = ((first as ByteBuffer) as Buffer).position(0) as ByteBuffer?
        if (byteBuffer != null) {
            // Parsers are tried in list order and the first answer other than -1 wins; for
            // example, answers of -1 and then 6 give 6 and later parsers are skipped.
            for (imageHeaderParser in (second as ArrayList<ImageHeaderParser>)) {
                (byteBuffer as Buffer).position(0)
                val t = imageHeaderParser.getOrientation(byteBuffer, third as ArrayPool)
                if (t != -1) {
                    orientation = t
                    break
                }
            }
        }
        return orientation
    }

    fun e(options: BitmapFactory.Options?): Bitmap? {
        // Decoding always starts from offset 0, whatever an earlier header read left as the
        // position; decodeStream returns null when the bytes cannot be decoded.
        val byteBuffer = ((first as ByteBuffer) as Buffer).position(0) as ByteBuffer
        return BitmapFactory.decodeStream(ByteBufferUtil.toStream(byteBuffer), null, options)
    }

    fun f() {}

    // Only frames whose capture metadata has settled are queued; beyond three the oldest is closed.
    fun cacheImage(image: ImageProxy) {
        val imageInfo = image.imageInfo
        val processingInfoHolder = CameraCaptureResults.retrieveCameraCaptureResult(imageInfo)
        // The image info must carry a capture result, otherwise this throws NullPointerException.
        val afState = processingInfoHolder!!.afState
        // A frame is queued only when focus is locked or passively focused and both auto exposure
        // and white balance have converged.
        if ((afState == CameraCaptureMetaData.AfState.LOCKED_FOCUSED ||
                    afState == CameraCaptureMetaData.AfState.PASSIVE_FOCUSED) &&
            (processingInfoHolder.aeState == CameraCaptureMetaData.AeState.CONVERGED &&
                    processingInfoHolder.awbState == CameraCaptureMetaData.AwbState.CONVERGED)) {
            // The size check, eviction and insertion happen under one lock, so concurrent callers
            // never push the deque past three; with three queued, the oldest at the tail is
            // removed and the new frame goes to the head, leaving three.
            val temp = synchronized(second!!) {
                val last = if ((first as (ArrayDeque<Any>)).size >= 3) {
                    takeLast()
                } else null
                (first as (ArrayDeque<Any>)).addFirst(image)
                last
            }
            // Closing happens after the lock is released; without a remove callback an evicted
            // frame is not closed here.
            if (third != null && temp != null) {
                (temp as ImageProxy).close()
            }
        } else {
            // Unsettled frames are released at once instead of being held.
            image.close()
        }
    }

    /**
     * Removes the oldest frame; on an empty deque ArrayDeque throws NoSuchElementException. The
     * lock is reentrant, so calling this from cacheImage while already holding it is allowed.
     */
    fun takeLast(): Any {
        synchronized(second!!) {
            return (first as (ArrayDeque<Any>)).removeLast()
        }
    }

    @Throws(IOException::class)
    fun h(): ImageType {
        // The type is detected from the start of the buffer by the same parser list used for
        // orientation.
        val byteBuffer = ((first as ByteBuffer) as Buffer).position(0) as ByteBuffer
        return ImageHeaderParserUtils.getType(second as ArrayList<ImageHeaderParser>, byteBuffer)
    }

    /**
     * Handles a tap on a cell by kind, mirroring the kinds in onItemAction, and notifies the
     * role's listener with the tapped entry.
     */
    override fun onItemChanged(position: Int, adapter: SelectableAdapter, holder: RecyclerView.ViewHolder) {
        when (kind) {
            3 -> {
                // An entry whose colorId is null fires again even when already selected; any other
                // entry fires only when it is not yet selected.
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
                // Tapping the selected entry again does nothing, so the listener fires once per
                // change.
                if (adapter.isSelected(position)) return
                adapter.setSelectedPosition(position)
                (first as ImageEditorCallbacks2).invoke(
                    (second as (ArrayList<ArThreeDimenEntry>))[position], position
                )
            }

            13 -> {
                val runner = first as ActivityRunner
                // Taps are ignored while the runner's condition returns true or within 500 ms of
                // the last accepted tap; for example, after a tap accepted at 10000 ms, one at
                // 10300 is dropped and one at 10600 is accepted and becomes the new reference.
                if (!((runner.condition as ConditionProvider).invoke() as Boolean) &&
                    SystemClock.elapsedRealtime() - runner.lastClickTime >= 500L
                ) {
                    runner.lastClickTime = SystemClock.elapsedRealtime()
                    // Unlike other kinds, the action runs even when the entry was already
                    // selected.
                    if (!adapter.isSelected(position)) {
                        adapter.setSelectedPosition(position)
                    }
                    ((second as ActionLambda)).invoke(((third as (ArrayList<AnimItem>))[position]))
                }
            }

            else -> {
                // The fallback kind fires the dispatcher only when the selection changes.
                if (adapter.isSelected(position)) {
                    return
                }
                adapter.setSelectedPosition(position)
                (first as ActionCallbackDispatcher).invoke((second as (ArrayList<PenColorItem>)).get(position))
            }
        }
    }

    /**
     * Returns the cached model under key when it is an instance of modelClass; otherwise a new one
     * is created and replaces whatever the key held.
     */
    fun <T : ViewModel> getOrCreateViewModel(modelClass: Class<T>, key: String): T {
        val viewModels = first as ViewModelStore
        val viewModel = viewModels[key] as ViewModel?
        val factory = second as ViewModelProvider.Factory
        if (modelClass.isInstance(viewModel)) {
            val savedStateFactory = factory as? ViewModelProvider.OnRequeryFactory
            if (savedStateFactory != null) {
                // isInstance is false for null, so viewModel is non-null here. A saved-state
                // factory reattaches the cached model's saved state.
                savedStateFactory.onRequery(checkNotNull(viewModel))
            }
            return viewModel as T
        }

        // The default extras are copied, so adding the key does not change the extras shared by
        // later creations.
        val creationExtras = MutableCreationExtras(third as CreationExtras)
        creationExtras[ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY] = key
        val created = try {
            factory.create(modelClass, creationExtras)
        } catch (_: AbstractMethodError) {
            factory.create(modelClass)
        }
        // A model replaced under the same key is cleared by the store.
        viewModels.put(key, created)
        return created
    }

    /**
     * Reacts to a printer reply on the settings screen; the shared IntRef in third carries the
     * error state that onModel stored.
     */
    override fun onResult(status: PrinterStatus, error: PrinterError?) {
        val callback = second as SettingsDateCallback
        val activity: Activity = first as SettingsActivity
        // For any status but CONCURRENT_REQUEST, isFlagSet on the object returned by a_2.q() is
        // cleared and the callback task runs on the UI thread.
        if (status != PrinterStatus.CONCURRENT_REQUEST) {
            android.support.v4.media.a_2.q().isFlagSet = false
            activity.runOnUiThread(
                TaskRunnable(callback, third as Ref.IntRef, 5)
            )
        } else {
            // A CONCURRENT_REQUEST reply instead posts a different task to the main looper after
            // 100 ms.
            Handler(Looper.getMainLooper()).postDelayed(
                TaskRunnable(activity, callback, 4), 100L)
        }
    }

    /**
     * Stores the model's error state in the IntRef that onResult hands to its task, so the task
     * sees whatever onModel wrote last.
     */
    override fun onModel(model: Any) {
        model as PrinterStatusBuilder
        (third as Ref.IntRef).element = model.errorState
    }

    // Caches the glyph check in the metadata: 1 means missing, 2 means present.
    fun isEmojiSupported(cs: CharSequence, start: Int, end: Int,
                         emojiMetadata: androidx.emoji2.text.q_2): Boolean {
        // A value of 0 means not yet checked, so the glyph lookup runs at most once per metadata
        // object.
        if (emojiMetadata.c == 0) {
            val checker = third as androidx.emoji2.text.d_2
            // The StringBuilder taken from b is created on first use and cleared before each
            // check, so calls do not allocate a new builder.
            val builders = androidx.emoji2.text.d_2.b
            if (builders.get() == null) {
                builders.set(StringBuilder())
            }
            val sb = builders.get() as StringBuilder
            sb.setLength(0)
            // end is exclusive; for example, start 2 and end 4 copy the characters at 2 and 3.
            for (i in start until end)
                sb.append(cs.get(i))
            // The check uses the Paint held in checker.a, so the result reflects that paint's
            // typeface.
            val hasGlyph = PaintCompat.hasGlyph(checker.a, sb.toString())
            emojiMetadata.c = if (hasGlyph) 2 else 1
        }
        return emojiMetadata.c == 2
    }

    /**
     * Copies the widget's behaviours and size into the shared Measure, lets the measurer fill in
     * results, writes them back to the widget, and returns whether a solver pass is still needed.
     */
    fun measureWidget(measureStrategy: Int, widget: ConstraintWidget, measurer: BasicMeasure.Measurer): Boolean {
        val behaviours = widget.mListDimensionBehaviors
        val measure = second as BasicMeasure.Measure
        measure.horizontalBehavior = behaviours[0]
        measure.verticalBehavior = behaviours[1]
        measure.horizontalDimension = widget.width
        measure.verticalDimension = widget.height
        measure.measuredNeedsSolverPass = false
        measure.measureStrategy = measureStrategy
        val horizontalMatch = measure.horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
        val verticalMatch = measure.verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
        val horizontalRatio = horizontalMatch && widget.mDimensionRatio > 0.0f
        val verticalRatio = verticalMatch && widget.mDimensionRatio > 0.0f
        val anchors = widget.mResolvedMatchConstraintDefault
        // A match-constraint axis with a positive dimension ratio and a resolved default of 4 is
        // reported as FIXED, so the measurer receives the current size for that axis.
        if (horizontalRatio && anchors[0] == 4) {
            measure.horizontalBehavior = DimensionBehaviour.FIXED
        }
        if (verticalRatio && anchors[1] == 4) {
            measure.verticalBehavior = DimensionBehaviour.FIXED
        }
        measurer.measure(widget, measure)
        widget.setWidth(measure.measuredWidth)
        widget.setHeight(measure.measuredHeight)
        widget.setHasBaseline(measure.measuredHasBaseline)
        widget.setBaselineDistance(measure.measuredBaseline)
        // The strategy is reset so the next use of the reused Measure does not inherit it.
        measure.measureStrategy = 0
        return measure.measuredNeedsSolverPass
    }

    fun layoutChild(container: ConstraintWidgetContainer, level: Int, width: Int, height: Int) {
        val minWidth = container.minWidth
        val minHeight = container.minHeight
        // Minimums are zeroed while the size is set so it is not clamped to the old minimum; for
        // example, with a minimum of 100 and width 80 the width stays 80, and the minimum is then
        // restored to 100.
        container.minWidth = 0
        container.minHeight = 0
        container.setWidth(width)
        container.setHeight(height)
        // Negative minimums are restored as 0.
        if (minWidth < 0) container.minWidth = 0 else container.minWidth = minWidth
        if (minHeight < 0) container.minHeight = 0
        else container.minHeight = minHeight
        val target = third as ConstraintWidgetContainer
        // The pass level is set before layout so the held container lays out for that pass.
        target.setPass(level)
        target.layout()
    }

    fun collectMatchConstraints(container: ConstraintWidgetContainer) {
        (first as MutableList<ConstraintWidget>).clear()
        var i = 0
        val childrenSize = container.mChildren.size
        while (i < childrenSize) {
            val child = container.mChildren[i]
            val anchors = child.mListDimensionBehaviors
            if (anchors[0] == DimensionBehaviour.MATCH_CONSTRAINT || anchors[1] == DimensionBehaviour.MATCH_CONSTRAINT) {
                (first as MutableList<ConstraintWidget>).add(child)
            }
            i++
        }
        // The graph is invalidated after collecting, so the next solve rebuilds it.
        container.invalidateGraph()
    }
}
