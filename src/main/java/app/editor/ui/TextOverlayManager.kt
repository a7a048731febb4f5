/*
 * Manages the movable text boxes laid over an edited image. addTextView inflates a box, gives it a
 * generated id and a TextProperties entry in propertiesById, adds it to parentLayout and
 * overlayViews, and makes it the active box. The colour, font and shadow setters then act only on
 * activeView and record their choices in that entry. Only one box is selected at a time:
 * clearSelection hides the old box's controls and selectView shows the new box's controls. Touches
 * on a box's button bar reach onTouch, which resizes the box's frame and refits the text, while
 * the text itself is moved by the ItemHost from attachTouchHandler.
 */
package app.editor.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.support.v4.media.a_2
import android.text.Layout
import android.text.StaticLayout
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.bridge.ImageCaptureRequester
import app.camera.CameraCallbackHolder
import app.color.ColorPickerMode
import app.colorpicker.ColorPickerLayout
import app.compat.TextLayoutCompat
import app.dispatch.BackgroundFilterEditor
import app.gesture.ItemHost
import app.layout.GlobalLayoutListener
import app.overlay.OverlayTouchListener
import app.print.BaseScreenActivity
import app.text.MessageBuilder
import app.util.roundDelta
import com.elsadex.instaxsquarelink.R
import com.dordato.text_editor.texteditor.components.GuidelineView
import com.dordato.texteditor.texteditor.components.AutoResizeTextView
import com.dordato.texteditor.texteditor.model.TextProperties
import kotlin.math.abs

class TextOverlayManager(requester: ImageCaptureRequester) : View.OnTouchListener {

    @JvmField
    var callback: EditorListener? = null
    /**
     * Where the finger went down on the button bar; each move measures its offset from this point,
     * not from the previous move.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f
    /**
     * Fixed on the first counted move of a drag, true when that move went further vertically than
     * horizontally, and kept until the drag ends.
     */
    private var isVerticalDrag = false
    /**
     * Raised on ACTION_DOWN so that the next counted move decides isVerticalDrag; cleared on up.
     */
    private var isFirstMove = false
    /**
     * Id of the first finger, so moves keep reading that finger while others are down too.
     */
    private var pointerId = 0
    var selectedOption = ColorTarget.TEXT_COLOR

    /**
     * The requester's context must be a BaseScreenActivity, and each of its layers below must be
     * of the cast type, or construction throws ClassCastException.
     */
    val context = requester.context as BaseScreenActivity

    private val parentLayout = requester.parentGroup as RelativeLayout

    var onResizeListener: DragListener? = null

    private val holderLayout = requester.contentLayer as RelativeLayout

    private val root = requester.canvasLayer as ViewGroup

    private val guidelineView = requester.guidelineView as GuidelineView

    /**
     * Passed to every ItemHost as snapEnabled, and never changed.
     */
    private val gestureOverlayEnabled = true

    val magnifierView = ColorPickerLayout(context)

    private var darkMode = false

    private val layoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * The selected box (its inflated root) or null; every setter below does nothing while it is
     * null.
     */
    var activeView: View? = null

    /**
     * Every added box in adding order; allProperties, updateText and the undo names below read it.
     */
    val overlayViews = mutableListOf<View>()
    private val pendingViews: MutableList<View> = arrayListOf()
    /**
     * Counts the ACTION_MOVE events swallowed at the start of a drag; it only returns to 0 on up.
     */
    private var moveCount = 0
    /**
     * Keyed by each box's generated view id.
     */
    val propertiesById: MutableMap<Int, TextProperties> = mutableMapOf()

    /**
     * With no selection, or an id without an entry, this returns a new TextProperties that is not
     * stored, so changes made to it are lost.
     */
    val selectedProperties: TextProperties
        get() = propertiesById[activeView?.id] ?: TextProperties()

    /**
     * Boxes without an entry are skipped, and the order follows overlayViews.
     */
    val allProperties: List<TextProperties>
        get() = overlayViews.mapNotNull { propertiesById[it.id] }.toList()

    // Names the editor panels use for the state above.
    val isDarkMode: Boolean get() = darkMode
    val contentLayer: RelativeLayout get() = holderLayout
    val overlayContainer: ViewGroup get() = root
    val sourceView: View get() = holderLayout
    val imageDropperView: ColorPickerLayout? get() = magnifierView
    // Names the AR text editor uses: the inflater of the text boxes, the layer they go in, and the
    // listener told when one is added (none by default).
    val inflater: LayoutInflater get() = layoutInflater
    val canvasLayer: ViewGroup get() = root
    var textEditorUpdate: (() -> Unit)? = null

    // Undo of the last text box (ViewRemovalAction): the boxes in adding order, the layout they
    // sit in, the removed ones kept for redo, the selection and the editor's listener.
    val addedViews: MutableList<View> get() = overlayViews
    val parentView: RelativeLayout get() = parentLayout
    val redoViews: MutableList<View> get() = pendingViews
    var selectedView: View?
        get() = activeView
        set(value) {
            activeView = value
        }
    val listener: EditorListener? get() = callback

    fun select(rootView: View) = selectView(rootView)

    fun getTextProperties(): List<TextProperties> = allProperties

    /**
     * Inflates R.layout.fragment_ar_edit_view, styles its border and buttons for dark or light
     * mode, applies mLinkage to the text, wires the touch handlers, adds the box full-size to
     * parentLayout and makes it the active box. The darkMode set here is shared by the whole
     * manager, so later hideControls and setControlsVisible calls on older boxes follow it too.
     */
    fun addTextView(textValue: String?, mLinkage: MessageBuilder, dm: Boolean) {
        this.darkMode = dm
        val childView = layoutInflater.inflate(R.layout.fragment_ar_edit_view, null)
        val inputTextView= childView.findViewById<TextView>(R.id.textView)

        // The generated id is the key into propertiesById and what isSelected compares, so it is
        // set before the entry is stored below.
        childView.id = View.generateViewId()
        val textView = childView.findViewById<TextView>(R.id.textView)
        val linearLayoutCat = childView.findViewById<LinearLayout>(R.id.linearLayoutCat)
        val frameLayout = childView.findViewById<FrameLayout>(R.id.flBorder)
        val layoutButtons = childView.findViewById<LinearLayout>(R.id.layout_buttons)
        if (darkMode) {
            a_2.r(layoutButtons)
            a_2.r(linearLayoutCat)
            frameLayout.setBackgroundResource(R.drawable.rect_white)
        } else {
            a_2.x(layoutButtons)
            a_2.x(linearLayoutCat)
            frameLayout.setBackgroundResource(R.drawable.rect_dash_line)
        }

        // true marks the border as shown, the same tag setControlsVisible writes for a visible
        // box.
        frameLayout.tag = true
        textView.text = textValue
        mLinkage.applyTo(textView)

        propertiesById[childView.id] = TextProperties()

        // Clicks on linearLayoutCat go to an OverlayClickListener with code 0, and touches on the
        // button bar come to onTouch.
        linearLayoutCat.setOnClickListener(OverlayClickListener(this, childView, 0))
        layoutButtons.setOnTouchListener(
            this
        )

        val resizeFrame = childView.findViewById<View>(R.id.text_resize_ll)
        // The text's touches go to an ItemHost anchored on the resize frame.
        attachTouchHandler(childView, resizeFrame)

        parentLayout.addView(
            childView,
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        )
        overlayViews.add(childView)

        childView.viewTreeObserver.addOnGlobalLayoutListener(
            GlobalLayoutListener(childView, this)
        )
        // The count is read here but not passed on
        if (callback != null) {
            overlayViews.size
        }

        parentLayout.requestLayout()
        // The new overlay becomes active without going through selectView; clearSelection is
        // run for the old one first.
        clearSelection()
        activeView = childView
        val properties = propertiesById[childView.id]
        // A null textValue is stored as an empty string.
        properties?.textValue = textValue.orEmpty()
    }

    /**
     * Paints the active box's llTextBgColor frame. colorMode and listIndex are stored only when
     * non-null, so a null keeps the earlier value. This method stores the source and index but not
     * the colour itself.
     */
    fun setTextBackgroundColor(
        color: Int,
        colorMode: ColorPickerMode?,
        listIndex: Int?
    ) {
        activeView?.let {
            val properties = propertiesById[it.id]
            if (colorMode != null) properties?.textBGColorSource = colorMode
            if (listIndex != null) properties?.textBGColorListIndex = listIndex
            it.findViewById<FrameLayout>(R.id.llTextBgColor).setBackgroundColor(color)
        }
    }

    /**
     * Works like setTextBackgroundColor, but sets the text colour and the textColor source and
     * index.
     */
    fun setTextColor2(
        color: Int,
        colorMode: ColorPickerMode?,
        listIndex: Int?
    ) {
        activeView?.let {
            val properties = propertiesById[it.id]
            if (colorMode != null) properties?.textColorSource = colorMode
            if (listIndex != null) properties?.textColorListIndex = listIndex
            (it.findViewById<TextView>(R.id.textView)).setTextColor(color)
        }
    }

    /**
     * The text size is refitted to the new typeface, and the box's parent is laid out again
     * because the text's measured size may change.
     */
    fun setFont(font: Typeface, fontIndex: Int) {
        activeView?.let {
            val properties = propertiesById[it.id]
            properties?.fontIndex = fontIndex
            (it.findViewById<AutoResizeTextView>(R.id.textView)).apply {
                typeface = font
                adjustTextSize()
            }
            (it.parent as ViewGroup).requestLayout()
        }
    }

    /**
     * Hides the old selection's controls and replaces the ItemHost that attachTouchHandler set
     * with an OverlayTouchListener using code 1. activeView becomes null even when nothing was
     * selected.
     */
    fun clearSelection() {
        activeView?.let {
            hideControls(it)
            //Hide the Handles
            (it.findViewById<TextView>(R.id.textView))
                .setOnTouchListener(OverlayTouchListener(this, it, 1))
        }

        activeView = null
    }

    /** The text dialog's result for [rootView] (same as [updateText]). */
    fun onTextEdited(rootView: View, inputText: String) = updateText(rootView, inputText)

    /**
     * Only boxes still in overlayViews are changed, so a removed box is left alone; the shown text
     * and the stored textValue are updated together.
     */
    fun updateText(rootView: View, inputText: String) {
        val textView = rootView.findViewById<TextView>(R.id.textView)

        if (textView != null) {
            if (overlayViews.contains(rootView)) {
                textView.text = inputText
                propertiesById[rootView.id]?.textValue = inputText
                parentLayout.updateViewLayout(rootView, rootView.layoutParams)
                val index = overlayViews.indexOf(rootView)
                if (index > -1) {
                    overlayViews[index] = rootView
                }
            }
        }

    }

    /**
     * In light mode this hides the border and buttons. In dark mode it calls setControlsVisible
     * with true, which draws the white border and still leaves the buttons gone.
     */
    fun hideControls(rootView: View?) {
        if (!darkMode) {
            rootView?.let { setControlsVisible(it, false) }
        } else {
            rootView?.let { setControlsVisible(it, true) }
        }
    }

    /**
     * Hides the selected text's border and buttons, in dark mode too, while [layer] (the layer
     * holding the texts) is captured as an image.
     */
    fun hideSelection(layer: View) {
        activeView?.let { setControlsVisible(it, false) }
    }

    /** After a capture of [layer]: the selected text's border and buttons are shown if [visible]. */
    fun showSelection(layer: View, visible: Boolean) {
        activeView?.let { setControlsVisible(it, visible) }
    }

    /**
     * With no selection activeView?.id is null, so this is false.
     */
    fun isSelected(rootView: View): Boolean =
        rootView.id == activeView?.id

    /**
     * DRAG from ACTION_DOWN, ZOOM when a second finger goes down with a_2.y(event) above 10, and
     * NONE on up; only DRAG lets moves resize.
     */
    var moveType: TouchMode = TouchMode.NONE
    val defaultScale = 1.0f
    /**
     * Adds i to the frame's height only if the result stays between colorCode + minimumTextSize
     * and colorCode + maximumTextSize; a step that would leave that range is dropped, not clamped.
     * The pivot is then recentred, leaving the translation as it is. textOverlayManager is not
     * read.
     */
    private fun growHeight(
        textView: FrameLayout,
        i: Int,
        colorCode: Int,
        textOverlayManager: TextOverlayManager
    ) {
        val heightWithDelta = textView.layoutParams.height + i

        val h = (colorCode + minimumTextSize)

        if (heightWithDelta <= colorCode + maximumTextSize && h <= heightWithDelta) {
            textView.layoutParams.height = heightWithDelta

            adjustPivot(
                textView, textView.layoutParams.width.toFloat() / 2,
                textView.layoutParams.height.toFloat() / 2
            )

            textView.requestLayout()
        }

    }

    /**
     * Maps two 0 to 100 sliders onto the active box's resize frame. Rotation is set to an absolute
     * angle, and the size is set from scaleFactor while keeping the frame's current
     * height-minus-width difference.
     */
    fun applySliderValue(scaleFactor: Int, rotationFactor: Int) {
        activeView?.findViewById<FrameLayout>(R.id.text_resize_ll)?.let { view ->

            val angledDelta = if (rotationFactor < 50) -1 * (50 - rotationFactor) else (rotationFactor - 50)

            // Each step away from 50 is 3.6 degrees, so 0 gives -180, 50 gives 0 and 100 gives
            // 180. Subtracting the current rotation first makes the next line set the rotation to
            // that angle rather than add to it.
            var angleDelta = angledDelta * 3.6.toFloat()

            angleDelta -= view.rotation
            view.rotation += angleDelta

        }

        activeView?.findViewById<FrameLayout>(R.id.text_resize_ll)?.let { view ->
            val amount = (context.resources.getDimension(R.dimen.border) * 2).toInt()
            // The width runs linearly from minimumTextSize at 0 to maximumTextSize at 100, plus
            // twice the border. For example, with a minimum of 100 px, a maximum of 1000 px and a
            // doubled border of 16 px, 50 gives 450 + 100 + 16 = 566.
            val widthDelta =
                (scaleFactor.toFloat() * (maximumTextSize - minimumTextSize) / 100f + minimumTextSize + amount).toInt()
            // The height changes by as much as the width: a measured 400 wide by 200 high frame
            // given a new width of 500 gets a height of 300.
            val heightDelta = widthDelta - view.measuredWidth + view.measuredHeight

            val border = (context.resources.getDimension(R.dimen.border) * 2).toInt()

            val delta = widthDelta

            // Each side is written only when it stays inside the border-padded bounds; otherwise
            // that side keeps its old size while the other may still change.
            if (delta <= border + maximumTextSize &&
                (border + minimumTextSize) <= delta
            ) {
                view.layoutParams.width = widthDelta
            }

            if (heightDelta <= border + maximumTextSize &&
                (border + minimumTextSize) <= heightDelta
            ) {
                view.layoutParams.height = heightDelta
            }

            adjustPivot(
                view, view.layoutParams.width.toFloat() / 2,
                view.layoutParams.height.toFloat() / 2
            )

            view.requestLayout()
        }
    }

    /**
     * Clears the old selection first, then attaches again the ItemHost that clearSelection
     * replaced and shows the controls. A view without text_resize_ll becomes active but gets
     * neither.
     */
    fun selectView(rootView: View) {
        clearSelection()
        activeView = rootView
        val frameLayout = rootView.findViewById<FrameLayout>(R.id.text_resize_ll)
        if (frameLayout != null) {
            activeView?.let { attachTouchHandler(it, frameLayout) }
            setControlsVisible(rootView, true)
        }
    }

    /**
     * Acts only on touches from the active box's button bar, and returns true for every event
     * either way. A drag changes the resize frame's size by the finger's offset from where it went
     * down and shifts the frame by half that offset. For horizontal drags it then refits the
     * frame's height to the height of the wrapped text.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {

        val mainViewLayout = activeView

        if (mainViewLayout != null) {
            val textViewObject = mainViewLayout
                .findViewById<AutoResizeTextView>(R.id.textView)

            val layoutFrameObject = mainViewLayout
                .findViewById<LinearLayout>(R.id.layout_buttons)

            if (layoutFrameObject != null && view == layoutFrameObject) {

                when (event.action and MotionEvent.ACTION_MASK) {

                    MotionEvent.ACTION_DOWN -> {
                        moveType = TouchMode.DRAG

                        textViewObject.maxLines = 0
                        textViewObject.minLines = 1

                        touchDownX = event.x
                        touchDownY = event.y
                        isFirstMove = true
                        pointerId = event.getPointerId(0)
                    }

                    MotionEvent.ACTION_POINTER_DOWN -> {
                        // A second finger switches to ZOOM only when a_2.y(event) exceeds 10;
                        // after that, moves stop resizing until the gesture ends.
                        if (a_2.y(event) > 10f) {
                            moveType = TouchMode.ZOOM
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                        val frameLayout =
                            mainViewLayout.findViewById<FrameLayout>(R.id.text_resize_ll)


                        if (moveType == TouchMode.DRAG && frameLayout != null) {
                            // Each move starts from the text view's default size limits; a
                            // horizontal drag then pins both limits to the current text size, so
                            // the text keeps its size.
                            textViewObject.minTextSize = textViewObject.minimumDefaultTextSize
                            textViewObject.maximumTextSize = textViewObject.maximumDefaultTextSize

                            // Reading by pointer id keeps following the first finger when pointer
                            // indices shift.
                            val pointerIndex = event.findPointerIndex(pointerId)

                            val newX = event.getX(pointerIndex)
                            val newY = event.getY(pointerIndex)

                            val deltaX = (newX - touchDownX).roundDelta()
                            val deltaY = (newY - touchDownY).roundDelta()

                            // The first three moves of each drag are consumed without resizing.
                            if (moveCount < 3) {
                                moveCount++
                                return true
                            }

                            // The first move after those three fixes the direction for the whole
                            // drag; for example, offsets of (5, 12) make it vertical.
                            if (isFirstMove) {
                                isFirstMove = false

                                isVerticalDrag = abs(deltaY) > abs(deltaX)
                            }

                            val newPX = frameLayout.x + (deltaX / 2f)
                            val newPY = frameLayout.y + (deltaY / 2f)
                            val newHeight = frameLayout.measuredHeight + deltaY
                            val newWidth = frameLayout.measuredWidth + deltaX

                            val minimumWidth =
                                ((context.resources.getDimension(R.dimen.border)) * 2).toInt()

                            val parent = frameLayout.parent as ViewGroup
                            val widthCenter = parent.measuredWidth / 2f
                            val heightCenter = parent.measuredHeight / 2f

                            // The width changes only inside border*2 + minimumTextSize to border*2
                            // + maximumTextSize. Once the frame is translated half the parent's
                            // width or more, only growing is allowed.
                            if (newWidth <= minimumWidth + maximumTextSize && minimumWidth + minimumTextSize <= newWidth) {
                                if (abs(frameLayout.translationX) < widthCenter || newWidth > frameLayout.measuredWidth) {
                                    if (isVerticalDrag) {
                                        frameLayout.layoutParams.width = newWidth
                                        frameLayout.x = newPX
                                    } else {
                                        textViewObject.maximumTextSize = textViewObject.textSize
                                        textViewObject.minTextSize = textViewObject.textSize
                                        // On a horizontal drag, shrinking is refused once the text
                                        // view would be narrower than one text size; widening
                                        // always passes.
                                        if ((textViewObject.measuredWidth + deltaX) >= textViewObject.textSize || deltaX > 0) {
                                            frameLayout.layoutParams.width = newWidth
                                            frameLayout.x = newPX
                                        }
                                    }
                                }
                            }

                            // The height uses the same bounds, but a horizontal drag never writes
                            // it here; it only pins the text size, and the height follows from the
                            // wrapped text further down.
                            if (newHeight <= minimumWidth + maximumTextSize &&
                                (minimumWidth + minimumTextSize) <= newHeight
                            ) {
                                if (abs(frameLayout.translationY) < heightCenter || newHeight > frameLayout.measuredHeight) {
                                    if (isVerticalDrag) {
                                        frameLayout.layoutParams.height = newHeight
                                        frameLayout.y = newPY

                                        // Only vertical drags report to onResizeListener.
                                        onResizeListener?.onDragStart(frameLayout)
                                    } else {
                                        textViewObject.maximumTextSize = textViewObject.textSize
                                        textViewObject.minTextSize = textViewObject.textSize
                                    }
                                }
                            }

                            // false lets adjustPivot move the translation back, so the frame
                            // doesn't jump on screen when its pivot moves to the new centre.
                            adjustPivot(
                                frameLayout,
                                frameLayout.layoutParams.width.toFloat() / 2,
                                frameLayout.layoutParams.height.toFloat() / 2,
                                false
                            )

                            frameLayout.requestLayout()

                            // For horizontal drags the text is laid out at its current width minus
                            // the doubled border, to find the height it needs.
                            if (!isVerticalDrag) {
                                val amount = context.resources.getDimension(R.dimen.border)

                                val horizontal = (amount) * 2

                                val expectedWidth = textViewObject.measuredWidth - horizontal.toInt()


                                val textSize = textViewObject.textSize

                                textViewObject.textPaint = textViewObject.paint
                                textViewObject.textPaint.typeface = textViewObject.typeface
                                textViewObject.textPaint.textSize = textSize

                                val builder = StaticLayout.Builder.obtain(
                                    textViewObject.text, 0, textViewObject.text.length,
                                    textViewObject.textPaint, expectedWidth
                                )
                                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                                    .setLineSpacing(
                                        textViewObject.spacingAdd,
                                        textViewObject.spacingMult
                                    )
                                    .setIncludePad(true)
                                // StaticLayout.Builder needs API 23; fallback line spacing is set
                                // only from API 28.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    TextLayoutCompat.setFallbackLineSpacing(
                                        builder
                                    )
                                }
                                val targeted = builder.build()

                                // Positive when the wrapped text needs more height than the text
                                // view has, and negative when it has room to spare.
                                val heightDelta =
                                    targeted.height - textViewObject.measuredHeight

                                // When narrowing, the frame only grows taller. When widening it
                                // may shrink by any amount, or grow by less than a_2.j(3f). For
                                // example, -40 on a widening drag shrinks the frame by 40 if the
                                // result stays in range.
                                if (deltaX < 0) {
                                    if (heightDelta > 0) {
                                        growHeight(
                                            frameLayout,
                                            heightDelta,
                                            horizontal.toInt(),
                                            this
                                        )
                                    }
                                } else if (heightDelta < a_2.j(3f)) {
                                    growHeight(frameLayout, heightDelta, horizontal.toInt(), this)
                                }
                            }
                        }
                    }

                    // Lifting any finger ends the drag, so the remaining finger can't resize until
                    // a new ACTION_DOWN.
                    MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP -> {
                        moveType = TouchMode.NONE
                        isFirstMove = false
                        moveCount = 0
                    }
                }
            }
        }

        return true
    }

    /**
     * Gives frameView's text view an ItemHost that moves the box, anchored on frameView and
     * forwarding to a BackgroundFilterEditor for this box. savedCallback is set on ItemHost
     * itself, so each call replaces the previous value.
     */
    fun attachTouchHandler(
        childView: View,
        frameView: View
    ) {
        val textView = frameView.findViewById<TextView>(R.id.textView)

        val dispatcher = BackgroundFilterEditor(this, childView, frameView, textView)


        val i = ItemHost(
            parentLayout = parentLayout, snapEnabled = gestureOverlayEnabled,
            darkMode = darkMode, requestCallback = context
        )
        i.anchorView = frameView
        i.dispatcher = dispatcher
        ItemHost.savedCallback = CameraCallbackHolder(this, 15)
        textView.setOnTouchListener(i)
    }

    /**
     * A visible box gets the white border in dark mode or the dashed one in light mode, and a
     * hidden box gets no background (resource 0). The two button rows are shown only when visible
     * and not in dark mode, and the border's tag records the visibility.
     */
    fun setControlsVisible(rootView: View, visible: Boolean) {
        val carterLayout = rootView.findViewById<LinearLayout>(R.id.linearLayoutCat)
        val frameView = rootView.findViewById<FrameLayout>(R.id.flBorder)
        val buttonsLayout = rootView.findViewById<LinearLayout>(R.id.layout_buttons)

        frameView.setBackgroundResource(
            if (visible) {
                if (darkMode) R.drawable.rect_white
                else R.drawable.rect_dash_line
            } else 0
        )

        carterLayout.visibility = if (visible && !darkMode) View.VISIBLE else View.GONE
        buttonsLayout.visibility = if (visible && !darkMode) View.VISIBLE else View.GONE
        frameView.tag = visible
    }

    fun setShadowEnabled(enabled: Boolean) {
        activeView?.let {
            val wrapper = propertiesById[it.id]
            wrapper?.hasShadow = enabled

            val textView: TextView = it.findViewById(R.id.textView)
            if (enabled) {
                // A radius of 4 px with a 3 px offset in dark grey; a radius of 0 removes the
                // shadow.
                textView.setShadowLayer(4f, 3f, 3f, Color.DKGRAY)
            } else {
                textView.setShadowLayer(0f, 0f, 0f, 0)
            }
        }
    }

    /**
     * The size bounds are computed once from a_2.j and shared by every instance.
     */
    companion object {
        val minimumTextSize = a_2.j(70f)

        val maximumTextSize = a_2.j(700f)

        /** Smallest and largest width of a text box, in px. */
        @JvmField
        val minSize: Int = minimumTextSize

        @JvmField
        val maxSize: Int = maximumTextSize

        /**
         * Same value as minSize.
         */
        @JvmField
        val minTextBoxSize: Int = minimumTextSize

        /**
         * Moves the pivot and measures how far that moved the view on screen, by mapping its
         * origin through the view matrix before and after. With disableTrans true the view may
         * shift; with false the translation is moved back by that difference, so the view stays
         * put. With no rotation or scale the origin does not move, so the difference is zero.
         */
        fun adjustPivot(view: View, newPivotX: Float, newPivotY: Float, disableTrans: Boolean = true) {
            val points = floatArrayOf(0f, 0f)
            view.matrix.mapPoints(points)

            view.pivotX = newPivotX
            view.pivotY = newPivotY

            val newPoints = floatArrayOf(0f, 0f)
            view.matrix.mapPoints(newPoints)

            val deltaX = newPoints[0] - points[0]
            val deltaY = newPoints[1] - points[1]

            if (!disableTrans) {
                view.translationX = view.translationX - deltaX
                view.translationY = view.translationY - deltaY
            }
        }
    }
}
