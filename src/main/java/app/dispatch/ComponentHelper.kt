/*
 * Builds one multipurpose helper whose four `Any?` slots (`primary`, `secondary`, `tertiary`,
 * `holder`) mean different things depending on the `kind` each constructor sets. The supported
 * jobs are: feeding messages into a channel drained by a coroutine; keeping view bindings;
 * decoding emoji metadata into a codepoint array and lookup tree; collecting chosen JPEG segments;
 * and keeping a `ViewPager2`'s page accessibility actions current. Each method casts the slots to
 * the types its `kind` stored, so a method called on an object built with another kind fails with
 * `ClassCastException`. `fromMappedBuffer` reads a font file's table directory and hands the emoji
 * metadata it finds to the kind 1 constructor.
 */
package app.dispatch

import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat
import androidx.fragment.app.Y_2
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.d_2
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase_Impl
import com.google.android.exoplayer2.ui.PlayerView
import com.yalantis.ucrop.view.UCropView
import java.io.ByteArrayInputStream
import java.io.IOException
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.channels.ClosedSendChannelException
import org.apache.commons.imaging.ImageReadException
import app.imageeditor.ui.ActionCallbackDispatcher
import app.imageeditor.ui.AdapterCallbacks
import app.imageeditor.ui.SelectableAdapter
import binding.CarouselItemBinding
import app.ar.actions.ActionLambda
import app.ar.AnimItem
import app.ar.FrameItem
import app.ar.helpers.EmojiInitializer
import app.ar.editors.DrawingAction
import app.jalnetec.util.WeldevikUtils as MediaUtils
import app.ralnelio.FilterPreviewCallback
import app.coroutines.CoroutineLauncher
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import app.buffers.BufferReader
import app.collections.MappedFunction as CompletionCallback
import com.google.common.base.Preconditions
import app.collections.MappedFunction
import app.common.Containers
import app.common.Defaults
import app.db.ChannelSink
import app.emoji.EmojiGlyph
import app.emoji.MetadataNode
import app.emojidata.MetadataTable
import app.flow.Message
import app.flow.MessageHandler
import app.flow.MessageLoop
import app.async.CompletionCallback as CompletionHandler
import app.metadata.Builder
import app.pager.PageScrollCommand
import org.apache.commons.imaging.formats.jpeg.segments.App13Segment
import org.apache.commons.imaging.formats.jpeg.segments.App14Segment
import org.apache.commons.imaging.formats.jpeg.segments.App2Segment
import org.apache.commons.imaging.formats.jpeg.segments.DqtSegment
import org.apache.commons.imaging.formats.jpeg.segments.ComSegment
import org.apache.commons.imaging.formats.jpeg.segments.UnknownSegment
import app.segments.JfifSegment
import org.apache.commons.imaging.formats.jpeg.segments.SofnSegment
import org.apache.commons.imaging.formats.jpeg.JpegImageParser
import app.util.PacketParser

/**
 * Shared implementation whose behaviour and the meaning of its slots depend on [kind].
 */
class ComponentHelper : AdapterCallbacks, CarouselItemBinding {

    /**
     * For example, this holds the coroutine scope for kind 13, the metadata list for kinds 1 and
     * 4, the allowed marker array for kind 12 and the forward scroll command for kind 9.
     */
    @JvmField val primary: Any?
    @JvmField val secondary: Any?
    @JvmField var tertiary: Any? = null
    /**
     * This holds the send counter for kind 13, the typeface for kinds 1 and 4, the parser for kind
     * 12, and the pager for kind 9.
     */
    @JvmField val holder: Any?
    @JvmField val kind: Int

    /**
     * This is the only constructor that takes `kind` from the caller, so kind 10, which the
     * adapter callbacks test for, and the non-10 adapter layouts can only be built here.
     */
    constructor(primary: Any?, secondary: Any?, tertiary: Any?, holder: Any?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
        this.holder = holder
    }

    /**
     * Kind 13 sends messages into the channel held in `tertiary`, and `holder` counts sends
     * starting from zero so that `collect` knows when to launch the loop.
     */
    constructor(scope: CoroutineScope, callback: CompletionCallback, handler: MessageHandler) {
        kind = 13
        primary = scope
        secondary = handler
        tertiary = d_2.a(Int.MAX_VALUE, 0, 6)
        holder = AtomicInteger(0)
        // A scope without a `Job` in its context gets no completion handler, so `callback` is then
        // never wired to that scope's end.
        val job = scope.coroutineContext[Job] as Job?
        if (job != null) {
            // The handler receives both `callback` and this helper and is attached with
            // `invokeOnCompletion`, so it runs once the scope's job completes, whether it
            // completes normally, fails or is cancelled.
            val completion = CompletionHandler(callback, this, 1)
            (job as Job).invokeOnCompletion(completion)
        }
    }

    /**
     * Kind 2 starts with three fresh containers and the shared `Defaults` instance.
     */
    constructor() {
        kind = 2
        val defaults = Defaults.INSTANCE
        secondary = Containers.newContainer()
        tertiary = Containers.newContainer()
        holder = Containers.newContainer()
        primary = defaults
    }

    /**
     * `MultiTableInsertion` receives this object while `holder` is still unassigned, so it must
     * not read `holder` during its own construction.
     */
    constructor(database: WeldevikDataBase_Impl) {
        kind = 0
        tertiary = Y_2(18)
        primary = database
        secondary = MultiTableInsertion(this, database, 1)
        holder = EntityDeletion(database, 1)
    }

    /**
     * Kind 6 keeps only the last four views; `layout` and `view` are accepted but not stored.
     */
    constructor(
        layout: RelativeLayout,
        view: ImageView,
        primary: RelativeLayout,
        secondary: ImageView,
        tertiary: Button,
        holder: UCropView
    ) {
        kind = 6
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
        this.holder = holder
    }

    /**
     * Kind 5 does not store `layout`.
     */
    constructor(layout: ConstraintLayout, primary: ImageView, secondary: LinearLayout, tertiary: ImageView, holder: PlayerView) {
        kind = 5
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
        this.holder = holder
    }

    /**
     * Kind 7 keeps the first radio button, the group, the last radio button and the view; `layout`
     * and the three other buttons are dropped.
     */
    constructor(
        layout: ConstraintLayout,
        button: Button,
        button1: Button,
        primary: RadioButton,
        button2: RadioButton,
        secondary: RadioGroup,
        tertiary: RadioButton,
        holder: View
    ) {
        kind = 7
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
        this.holder = holder
    }

    /**
     * Kind 4 decodes emoji metadata from a `MetadataTable`; its buffer must really be a
     * `ByteBuffer`, or the casts below throw.
     */
    constructor(typeface: Typeface, metadataList: MetadataTable) {
        kind = 4
        holder = typeface
        primary = metadataList
        tertiary = MetadataNode(1024)
        // `offset(6)` returns 0 when the list field is absent, which yields an empty array and no
        // loop iterations. Otherwise, if `position` is 100 and the field offset is 8, the relative
        // offset is read at 108, and if that int is 20, the vector's length is read at 128.
        val listOffset = metadataList.offset(6)
        val count: Int
        if (listOffset != 0) {
            val vectorPos = listOffset + metadataList.position
            val start = (metadataList.buffer as ByteBuffer).getInt(vectorPos) + vectorPos
            count = (metadataList.buffer as ByteBuffer).getInt(start)
        } else {
            count = 0
        }
        // Each entry gets two chars so a supplementary codepoint's surrogate pair fits at `index *
        // 2`. A codepoint in the Basic Multilingual Plane fills only the first char and leaves the
        // second at its zero default.
        secondary = CharArray(count * 2)
        // This reads the same field as above, so `size` equals `count` and the loop stays inside
        // the array.
        val sizeOffset = metadataList.offset(6)
        val size: Int
        if (sizeOffset != 0) {
            val vectorPos = sizeOffset + metadataList.position
            val start = (metadataList.buffer as ByteBuffer).getInt(vectorPos) + vectorPos
            size = (metadataList.buffer as ByteBuffer).getInt(start)
        } else {
            size = 0
        }
        for (index in 0 until size) {
            val rasterizer = EmojiGlyph(this, index)
            val entry = rasterizer.getEntry()
            val codepointOffset = entry.offset(4)
            // An entry without a codepoint field yields 0, which is stored as a NUL char.
            val codepoint = if (codepointOffset != 0) (entry.buffer as ByteBuffer).getInt(codepointOffset + entry.position) else 0
            Character.toChars(codepoint, secondary as CharArray, index * 2)
            // An entry with no codepoints throws `IllegalArgumentException` here, so `end` is
            // never negative.
            Preconditions.checkArgument(rasterizer.getCodepointsLength() > 0, "invalid metadata codepoint length")
            // The glyph is inserted into the tree keyed by its codepoints, from index 0 up to this
            // last index.
            val end = rasterizer.getCodepointsLength() - 1
            (tertiary as MetadataNode).put(rasterizer, 0, end)
        }
    }

    /**
     * Kind 1 is the same decoding as kind 4, but its buffer is already typed; `fromMappedBuffer`
     * builds it this way.
     */
    constructor(typeface: Typeface, metadataList: Builder) {
        kind = 1
        holder = typeface
        primary = metadataList
        tertiary = MetadataNode(1024)
        val listOffset = metadataList.offset(6)
        val count: Int
        if (listOffset != 0) {
            val vectorPos = listOffset + metadataList.position
            val start = metadataList.buffer.getInt(vectorPos) + vectorPos
            count = metadataList.buffer.getInt(start)
        } else {
            count = 0
        }
        secondary = CharArray(count * 2)
        val sizeOffset = metadataList.offset(6)
        val size: Int
        if (sizeOffset != 0) {
            val vectorPos = sizeOffset + metadataList.position
            val start = metadataList.buffer.getInt(vectorPos) + vectorPos
            size = metadataList.buffer.getInt(start)
        } else {
            size = 0
        }
        for (index in 0 until size) {
            val glyph = EmojiGlyph(this, index)
            val entry = glyph.getEntry()
            val codepointOffset = entry.offset(4)
            val codepoint = if (codepointOffset != 0) entry.buffer.getInt(codepointOffset + entry.position) else 0
            Character.toChars(codepoint, secondary as CharArray, index * 2)
            Preconditions.checkArgument(glyph.getCodepointsLength() > 0, "invalid metadata codepoint length")
            val end = glyph.getCodepointsLength() - 1
            (tertiary as MetadataNode).put(glyph, 0, end)
        }
    }

    /**
     * `sofnMarkers` must be sorted ascending, because `parseJpegSegment` looks it up with
     * `Arrays.binarySearch`. `parser2` is not stored.
     */
    constructor(parser: JpegImageParser, markers: IntArray, segments: ArrayList<*>, parser2: JpegImageParser, sofnMarkers: IntArray) {
        kind = 12
        holder = parser
        primary = markers
        secondary = segments
        tertiary = sofnMarkers
    }

    /**
     * The two commands, built with selectors 0 and 1, become the handlers for the forward and
     * backward page actions in `updateAccessibilityActions`.
     */
    constructor(viewPager: ViewPager2) {
        kind = 9
        holder = viewPager
        primary = PageScrollCommand(this, 0)
        secondary = PageScrollCommand(this, 1)
    }

    /**
     * A tap on an already selected position does nothing. `position` must be a valid index into
     * the list slot, or the list lookup throws.
     */
    override fun onItemChanged(position: Int, adapter: SelectableAdapter, holder: RecyclerView.ViewHolder) {
        if (kind == 10) {
            if (!adapter.isSelected(position)) {
                adapter.setSelectedPosition(position)
                // The item is delivered first, then the boxed position, to two separate
                // dispatchers.
                val newItem = (secondary as ArrayList<*>)[position]
                (primary as ActionCallbackDispatcher).invoke(newItem)
                (tertiary as ActionCallbackDispatcher).invoke(Integer.valueOf(position))
            }
        } else {
            // The `DrawingAction` runs on every call, before the selection test, because of the
            // order of `&&`; a true result blocks the selection change.
            if (!((primary as DrawingAction).invoke() as Boolean) && !adapter.isSelected(position)) {
                adapter.setSelectedPosition(position)
                val topIdx = (tertiary as ArrayList<*>)[position]
                (secondary as ActionLambda).invoke(topIdx)
            }
        }
    }

    /**
     * This binds one row. The item cast only checks the type; the background comes from the list
     * entry at `position`, not from `item`.
     */
    override fun onItemAction(view: View, item: Any, position: Int, selected: Boolean) {
        if (kind == 10) {
            val item2 = item as FrameItem
            val imageView = view.findViewById<ImageView>(R.id.resource_value)
            // The drawable is loaded with the context taken from the `EmojiInitializer` in
            // `holder`.
            imageView.background = MediaUtils.loadDrawable((holder as EmojiInitializer).context, ((secondary as ArrayList<*>)[position] as FrameItem).backgroundRes)
            if (selected) {
                imageView.setImageResource(R.drawable.setting_knob)
            } else {
                // Resource id 0 clears the knob image from unselected rows.
                imageView.setImageResource(0)
            }
        } else {
            val item2 = item as AnimItem
            val imageView = view.findViewById<ImageView>(R.id.resource_value)
            // The non-10 layout reads its list from `tertiary` and its context from the
            // `FilterPreviewCallback`'s activity.
            imageView.background = MediaUtils.loadDrawable((holder as FilterPreviewCallback).activity, ((tertiary as ArrayList<*>)[position] as AnimItem).backgroundRes)
            if (selected) {
                imageView.setImageResource(R.drawable.setting_knob)
            } else {
                imageView.setImageResource(0)
            }
        }
    }

    /**
     * Needs kind 13. The send never suspends: a closed channel or a refused element throws
     * immediately instead of waiting.
     */
    fun collect(value: Message) {
        val sink = tertiary as ChannelSink
        val nextVal = sink.trySend(value)
        if (nextVal.isClosed) {
            // On a closed result this gives the close cause, or null when the channel was closed
            // without one; in that case a `ClosedSendChannelException` is thrown.
            val jobVal = nextVal.exceptionOrNull()
            throw (jobVal ?: ClosedSendChannelException("Channel was closed normally"))
        }
        if (nextVal.isFailure) {
            // A result that failed without the channel being closed means the channel refused the
            // element.
            throw IllegalStateException("Check failed.")
        }
        // The count rises by one per successful send. For three quick sends, `getAndIncrement`
        // returns 0, 1 and 2, so only the first launches. Whether the count ever returns to zero
        // depends on `MessageLoop`.
        val counter = holder as AtomicInteger
        // Only the first pending message starts the processing coroutine
        if (counter.getAndIncrement() == 0) {
            val producerCoroutine = MessageLoop(this, null)
            // The loop is launched in the scope held in `primary`.
            CoroutineLauncher.launch(primary as CoroutineScope, null, producerCoroutine, 3)
        }
    }

    /**
     * Needs kind 9. All four page actions are removed first, so a stale action never survives a
     * change of page, adapter or input setting.
     */
    fun updateAccessibilityActions() {
        val viewPager = holder as ViewPager2
        ViewCompat.removeAccessibilityAction(viewPager, android.R.id.accessibilityActionPageLeft)
        ViewCompat.removeAccessibilityAction(viewPager, android.R.id.accessibilityActionPageRight)
        ViewCompat.removeAccessibilityAction(viewPager, android.R.id.accessibilityActionPageUp)
        ViewCompat.removeAccessibilityAction(viewPager, android.R.id.accessibilityActionPageDown)
        // With no adapter, no items or user input disabled, the pager is left with no page
        // actions.
        val adapter = viewPager.getAdapter() ?: return
        val itemCount = adapter.getItemCount()
        if (itemCount == 0 || !viewPager.isUserInputEnabled) {
            return
        }
        // An orientation other than 0, the horizontal value, is treated as vertical, which uses
        // page up and page down.
        if (viewPager.getOrientation() != 0) {
            // The forward action appears only when a later page exists. With 3 items, page 0 gets
            // only down, page 1 gets both, and page 2 gets only up.
            if (viewPager.currentItem < itemCount - 1) {
                ViewCompat.replaceAccessibilityAction(viewPager, AccessibilityActionCompat(android.R.id.accessibilityActionPageDown, null), null, primary as PageScrollCommand)
            }
            if (viewPager.currentItem > 0) {
                ViewCompat.replaceAccessibilityAction(viewPager, AccessibilityActionCompat(android.R.id.accessibilityActionPageUp, null), null, secondary as PageScrollCommand)
                return
            }
            return
        }
        // In right-to-left layouts the horizontal page actions are swapped
        val layoutDirection = viewPager.getLayoutDirection()
        // `i` is the forward action and `i2` the backward one. In left-to-right layouts, forward
        // is page right, handled by `primary`.
        val i = if (layoutDirection == 1) android.R.id.accessibilityActionPageLeft else android.R.id.accessibilityActionPageRight
        val i2 = if (layoutDirection == 1) android.R.id.accessibilityActionPageRight else android.R.id.accessibilityActionPageLeft
        if (viewPager.currentItem < itemCount - 1) {
            ViewCompat.replaceAccessibilityAction(viewPager, AccessibilityActionCompat(i, null), null, primary as PageScrollCommand)
        }
        if (viewPager.currentItem > 0) {
            ViewCompat.replaceAccessibilityAction(viewPager, AccessibilityActionCompat(i2, null), null, secondary as PageScrollCommand)
        }
    }

    /**
     * Records a JPEG segment of one of the wanted marker types; returns false at the end-of-image marker.
     */
    @Throws(IOException::class, ImageReadException::class)
    fun parseJpegSegment(type: Int, segmentBytes: ByteArray): Boolean {
        // Stays null when the type is allowed but matches no branch; the segment is then skipped
        // and true is still returned.
        var segment: Any? = null
        // 0xFFD9: end of image
        if (type == 65497) {
            // The false result is the only signal that scanning should stop; every other type
            // returns true.
            return false
        }
        // Only marker types listed in `primary` are recorded. The loop returns at the first match,
        // so a duplicate entry in the array never records a segment twice.
        val allowedTypes = primary as IntArray
        for (allowed in allowedTypes) {
            if (allowed == type) {
                val list = secondary as ArrayList<Any?>
                // 0xFFED: APP13
                if (type == 65517) {
                    val size = segmentBytes.size
                    val stream = ByteArrayInputStream(segmentBytes)
                    segment = App13Segment(type, size, stream)
                // 0xFFEE: APP14
                } else if (type == 65518) {
                    val size = segmentBytes.size
                    val stream = ByteArrayInputStream(segmentBytes)
                    segment = App14Segment(type, size, stream)
                // 0xFFE2: APP2
                } else if (type == 65506) {
                    segment = App2Segment(type, segmentBytes)
                // 0xFFE0: APP0 (JFIF)
                } else if (type == 65504) {
                    val stream = ByteArrayInputStream(segmentBytes)
                    val tag = JfifSegment(type)
                    val jfifId = PacketParser.JfifHeader
                    // Reads exactly as many bytes as the expected identifier and accepts either of
                    // the two known identifiers.
                    val identifier = MediaUtils.readFully(stream, jfifId.bytes.size, "Unexpected EOF")
                    if (!Arrays.equals(jfifId.bytes, identifier) && !Arrays.equals(PacketParser.JfifHeaderAlt.bytes, identifier)) {
                        throw ImageReadException("Not a Valid JPEG File: missing JFIF string")
                    }
                    // Following the JFIF header layout, these three bytes are the version and the
                    // density-units byte, and the two shorts after them are the densities. All of
                    // them are read only to advance the stream.
                    MediaUtils.readByteOrThrow(stream, "Not a Valid JPEG File")
                    MediaUtils.readByteOrThrow(stream, "Not a Valid JPEG File")
                    MediaUtils.readByteOrThrow(stream, "Not a Valid JPEG File")
                    MediaUtils.readJpegUnsignedShort(stream, tag.byteOrder as ByteOrder)
                    MediaUtils.readJpegUnsignedShort(stream, tag.byteOrder as ByteOrder)
                    // The thumbnail width and height bytes are multiplied; for example, 4 and 3
                    // give 12 bytes to skip, and a zero in either skips nothing.
                    val thumbHw = MediaUtils.readByteOrThrow(stream, "Not a Valid JPEG File") * MediaUtils.readByteOrThrow(stream, "Not a Valid JPEG File")
                    if (thumbHw > 0) {
                        var bytesSkipped = 0L
                        var wanted = thumbHw.toLong()
                        // `skip` may skip fewer bytes than asked, so this loops until the total
                        // reaches the target. A `ByteArrayInputStream` returns 0 once exhausted,
                        // which raises the `IOException` carrying that count.
                        while (bytesSkipped != wanted.toLong()) {
                            val current: Long = bytesSkipped
                            val skipped = stream.skip(wanted - bytesSkipped)
                            if (skipped < 1) {
                                throw IOException("Not a Valid JPEG File: missing thumbnail ($skipped)")
                            }
                            bytesSkipped = current + skipped
                        }
                    }
                    segment = tag
                } else if (Arrays.binarySearch(tertiary as IntArray, type) >= 0) {
                    segment = SofnSegment(type, segmentBytes)
                // 0xFFDB: quantization table
                } else if (type == 65499) {
                    segment = DqtSegment(type, segmentBytes)
                // 0xFFE1..0xFFEF: APP1 to APP15
                } else if (type in 65505..65519) {
                    segment = UnknownSegment(type, segmentBytes)
                // 0xFFFE: comment
                } else if (type == 65534) {
                    segment = ComSegment(type, segmentBytes)
                }
                if (segment != null) {
                    list.add(segment)
                }
                return true
            }
        }
        return true
    }

    /**
     * The file is read as an OpenType font: a table directory leading to the "meta" table, then
     * that table's data maps leading to the emoji entry.
     */
    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun fromMappedBuffer(typeface: Typeface, mappedBuffer: MappedByteBuffer): ComponentHelper {
            // A duplicate has its own position and byte order, so the caller's buffer keeps its
            // position and order while sharing the content.
            val mark = mappedBuffer.duplicate()
            mark.order(ByteOrder.BIG_ENDIAN)
            (mark as Buffer).position(mark.position() + 4)
            // The table count is masked to an unsigned short; a count above 100 is rejected as
            // unreadable metadata.
            val atomInfoCount = (mark.short.toInt() and 0xFFFF)
            if (atomInfoCount > 100) {
                throw IOException("Cannot read metadata.")
            }
            (mark as Buffer).position(mark.position() + 6)
            var i = 0
            var offset: Long = -1
            var atomName: Int
            while (true) {
                // Running out of table records leaves `offset` at -1, which means the "meta" table
                // was not found.
                if (i >= atomInfoCount) {
                    offset = -1L
                    break
                }
                atomName = mark.int
                (mark as Buffer).position(mark.position() + 4)
                // Each record is 16 bytes: the tag, a skipped checksum, this unsigned offset and a
                // skipped length.
                offset = mark.int.toLong() and 0xFFFFFFFFL
                (mark as Buffer).position(mark.position() + 4)
                // "meta" table
                if (1835365473 == atomName) {
                    break
                }
                i++
            }
            if (offset != -1L) {
                (mark as Buffer).position(mark.position() + (offset - mark.position()).toInt())
                (mark as Buffer).position(mark.position() + 12)
                // The data map count is read as unsigned; each map record is three ints, and the
                // third, the length, is discarded to stay aligned.
                val number = mark.int.toLong() and 0xFFFFFFFFL
                for (i2 in 0 until number) {
                    val nameLength = mark.int
                    val offsetMeta = mark.int.toLong() and 0xFFFFFFFFL
                    mark.int
                    // "Emji" or "emji" tag
                    if (1164798569 == nameLength || 1701669481 == nameLength) {
                        (mark as Buffer).position((offset + offsetMeta).toInt())
                        val builder = Builder()
                        // The root offset is read little-endian and added to the current position.
                        // The builder keeps this big-endian duplicate as its buffer.
                        val readOffset = BufferReader.readOffset(mark, ByteOrder.LITTLE_ENDIAN)
                        builder.position = mark.position() + readOffset
                        builder.buffer = mark
                        return ComponentHelper(typeface, builder)
                    }
                }
            }
            // Reached when there is no "meta" table or it has no emoji data map; both cases throw
            // the same `IOException`.
            throw IOException("Cannot read metadata.")
        }
    }
}
