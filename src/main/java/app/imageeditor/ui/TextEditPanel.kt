/*
 * Runs the styling panel for a text overlay. A single RecyclerView shows a colour, alignment or
 * font list, chosen by panelMode and built by refreshAdapter from the selected overlay's
 * TextProperties. A bottom bar holds the text and background colour switches. showTextPanel slides
 * it in, and the companion's hidePanel slides it out and resets panelMode and colorTab. Colour
 * editing switches between a list, HSBA sliders held by SeekbarPanel, and a dropper view laid over
 * a bitmap snapshot of the source view. Set panelMode and colorTarget before calling
 * refreshAdapter, because the adapter, item width and padding all read them.
 */
package app.imageeditor.ui

import com.elsadex.instaxsquarelink.ui.customviews.CircularSeekBar

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import app.ar.helpers.EmojiInitializer
import app.bridge.DispatchRunnable
import app.color.ColorPickerMode
import app.dispatch.Dispatcher
import app.dispatch.DispatchHolder2
import app.dispatch.FilterListener
import app.dispatch.MultiHolder
import app.adapter.SectionAdapter
import app.editor.ui.TextOverlayManager
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.components.HorizontalCircularScrollManager
import com.google.android.gms.internal.mlkit_vision_text_common.a_2
import com.dordato.texteditor.texteditor.model.ColorListModel
import com.dordato.texteditor.texteditor.model.FontSelectModel
import com.dordato.texteditor.texteditor.model.TextProperties

class TextEditPanel(
    val context: Context,
    val textEditor: TextOverlayManager,
    val panelContainer: ViewGroup,
    val bottomPanel: LinearLayout,
    val listener: PanelListener
) {
    /**
     * Set by createColorAdapter to 0 for HSBA or 1 for the dropper. For a list colour it is the
     * list index plus four, clamped to the last row. For example, in the 12-row text list, index 3
     * gives 7 and index 9 gives 11.
     */
    var selectedIndex = 0

    /**
     * Decides which list refreshAdapter builds, the item width in createLayoutManager and the
     * padding rules. A mode with no branch leaves the list with a null adapter, and hidePanel
     * resets this to NONE.
     */
    var panelMode = EditMode.NONE

    /**
     * The colour source tab now showing. onColorTabChanged reads it, and hidePanel puts it back to
     * COLOR_LIST.
     */
    var colorTab: ColorKind = ColorKind.COLOR_LIST
    /**
     * Says whether colour edits apply to the text or to its background. It picks which
     * TextProperties fields createColorAdapter reads and which switch updateColorSwitches tints.
     */
    var colorTarget: ColorKind = ColorKind.TEXT_COLOR

    /**
     * These switches have click listeners only while the bar is shown: showTextPanel sets them and
     * hideTextPanel clears them.
     */
    val textColorSwitch: ImageView = bottomPanel.findViewById(R.id.btnTxtColor)
    val textBgColorSwitch: ImageView = bottomPanel.findViewById(R.id.btnTxtBGColor)

    /**
     * The same RecyclerView serves the colour, alignment and font lists. Each refreshAdapter call
     * replaces its adapter, layout manager and padding.
     */
    val colorRecycler: RecyclerView =
        panelContainer.findViewById(R.id.rvLayoutBtns)

    val seekbarsLayout: ConstraintLayout =
        panelContainer.findViewById(R.id.layoutSeekBarLayout)

    /**
     * Built once with the reset and rotate buttons and callbacks of kind 1. Its root is shown when
     * the HSBA tab opens.
     */
    val seekbarsPanel: SeekbarPanel =
        SeekbarPanel(
            this,
            seekbarsLayout,
            panelContainer.findViewById<ImageView>(R.id.btnTxtResetEdits),
            panelContainer.findViewById<ImageView>(R.id.btnRotateText90),
            PanelValueCallback(this, 1),
            PanelUpdateCallback(this, 1)
        )

    /** The slider panel, as the editor's callbacks name it. */
    val controls: SeekbarPanel get() = seekbarsPanel

    /** Rebuilds the shared list for the current mode. */
    fun refreshOptionList() = refreshAdapter()

    /** The scale slider of the rotate/scale panel. */
    val seekBar: CircularSeekBar
        get() = seekbarsPanel.scaleSeekbar

    /** End of the colour bar's slide-out animation (AnimatorListener kind 2). */
    fun onAnimationFinished() = hideTextPanel()

    // ------------------ SHOW / HIDE ------------------
    fun hideTextPanel() {
        // INVISIBLE keeps the bar's layout space, and clearing the listeners stops taps on the
        // hidden switches.
        bottomPanel.visibility = View.INVISIBLE
        textColorSwitch.setOnClickListener(null)
        textBgColorSwitch.setOnClickListener(null)
    }

    // ------------------ CREATE ADAPTER / LAYOUT MANAGER ------------------
    fun refreshAdapter() {

        val properties: TextProperties = textEditor.selectedProperties

        // ---------- 1. ADAPTER ----------
        val adapter = when (panelMode) {

            EditMode.CHANGE_COLOR_MODE -> {
                createColorAdapter(
                    colorTarget == ColorKind.TEXT_COLOR
                )
            }

            EditMode.CHANGE_ALIGNMENT_MODE -> {

                val curAlignment = properties.alignment

                // The order fixes the row positions: 0 is START, 1 is CENTER and 2 is END, which
                // matches the selection mapping below.
                val gravityList = mutableListOf<Int>()
                gravityList.add(Gravity.START)
                gravityList.add(Gravity.CENTER)
                gravityList.add(Gravity.END)

                val filterCallback = PanelValueCallback(this, 0)

                val emojiList = EmojiInitializer(context, 1, false)

                SelectableAdapter(
                    gravityList,
                    R.layout.text_style_item_layout,
                    FilterListener(
                        emojiList,
                        2,
                        filterCallback,
                        gravityList
                    )
                ).apply {
                    // Any gravity other than these three falls back to row 1, CENTER. For example,
                    // Gravity.END selects row 2.
                    setSelectedPosition(
                        when (curAlignment) {
                            Gravity.CENTER -> 1
                            Gravity.START -> 0
                            Gravity.END -> 2
                            else -> 1
                        }
                    )
                }
            }

            EditMode.CHANGE_FONT_MODE -> {

                val hasShadow = properties.hasShadow
                // Offset by one because row 0 is the monospace entry added first. For example,
                // fontIndex 2 marks items[3].
                val selectedIdx = properties.fontIndex + 1

                val onSelect = PanelOptionCallback(this, 0)

                val items = ArrayList<FontSelectModel>()
                // Row 0 is always monospace and carries the current shadow flag, which the loaded
                // fonts below are not given.
                items.add(FontSelectModel(Typeface.MONOSPACE, true, hasShadow))

                val fontIds = listOf(
                    R.font.roboto_black,
                    R.font.roboto_bold,
                    R.font.roboto_black_italic,
                    R.font.roboto_bold_italic,
                    R.font.roboto_regular,
                    R.font.roboto_italic,
                    R.font.roboto_light_italic,
                    R.font.official_takerackstudio_mastersmile,
                    R.font.official_takerackstudio_ichigochocream,
                    R.font.official_takerackstudio_jkgangnam,
                    R.font.official_takerackstudio_plip1
                )

                // A font that returns null or throws NotFoundException is skipped, so the list can
                // end up with fewer than twelve rows.
                for (fontId in fontIds) {
                    try {
                        val typeface = ResourcesCompat.getFont(context, fontId)
                        if (typeface != null) {
                            items.add(FontSelectModel(typeface))
                        }
                    } catch (e: Resources.NotFoundException) {
                        e.printStackTrace()
                    }
                }

                // Fall back to the default typeface when no font could be loaded
                if (items.size == 1) {
                    items.add(FontSelectModel(Typeface.DEFAULT, false))
                }

                items[selectedIdx].isSelected = true

                SectionAdapter(
                    items,
                    R.layout.fragment_menu_main_new,
                    DispatchHolder2(items, 4, onSelect, false)
                )
            }

            else -> null
        }

        // ---------- 2. LAYOUTMANAGER ----------
        val layoutManager = createLayoutManager()

        // ---------- 3. APPLY ----------
        colorRecycler.layoutManager = layoutManager
        // For a mode with no branch the adapter is null, which empties the list while the layout
        // manager is still replaced.
        colorRecycler.adapter = adapter

        // ---------- 4. SCROLL POSITION HANDLING ----------
        when (panelMode) {

            EditMode.CHANGE_COLOR_MODE -> {

                // Posted to the view's queue, so the scroll work runs later on the UI thread,
                // after this method has attached the new adapter.
                colorRecycler.post(PanelScrollRunnable(this, 0))
                // 4f * 6 is 24 dp of left padding. With clipToPadding set to false, rows are still
                // drawn while they scroll through the padded strip. The other modes set padding
                // back to zero and turn clipping on again.
                colorRecycler.setPadding(
                    android.util.TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        4f * 6,
                        Resources.getSystem().displayMetrics
                    ).toInt(),
                    0, 0, 0
                )
                colorRecycler.clipToPadding = false
            }

            EditMode.CHANGE_FONT_MODE -> {

                colorRecycler.post(DispatchRunnable(this, properties, 18))
                colorRecycler.setPadding(0, 0, 0, 0)
                colorRecycler.clipToPadding = true

            }

            else -> {

                colorRecycler.setPadding(0, 0, 0, 0)
                colorRecycler.clipToPadding = true
            }
        }


    }

    /** The colour tab changed; [tab] is the tab being left (OptionSelectHandler's name). */
    fun applyColor(tab: ColorKind) = onColorTabChanged(tab)

    /**
     * colorTab already holds the newly chosen tab and tab is the one being left. Entering the list
     * rebuilds its adapter. Leaving the list for HSBA shows the sliders and raises both panels.
     * Entering the dropper opens the capture overlay.
     */
    fun onColorTabChanged(tab: ColorKind) {

        if (colorTab == ColorKind.COLOR_LIST) {
            colorRecycler.layoutManager = createLayoutManager()
            colorRecycler.adapter =
                createColorAdapter(colorTarget == ColorKind.TEXT_COLOR)

            colorRecycler.post(PanelScrollRunnable(this, 1))
        }

        if (tab == ColorKind.COLOR_LIST) {

            val current = colorTab

            // --- HSBA seekbars ---
            if (current == ColorKind.HSBA_COLOR) {
                // GONE removes the list from layout while the sliders are showing.
                colorRecycler.visibility = View.GONE

                val seekbarsRoot = seekbarsPanel.root
                // The groups are looked up by raw resource id. The second is made visible and the
                // first INVISIBLE, which keeps its space, and a new layout is requested before
                // syncColorSeekbars runs.
                val hiddenGroup = seekbarsRoot.findViewById<Group>(2131363211)
                val visibleGroup = seekbarsRoot.findViewById<Group>(2131363188)
                seekbarsRoot.visibility = View.VISIBLE
                visibleGroup.visibility = View.VISIBLE
                hiddenGroup.visibility = View.INVISIBLE
                hiddenGroup.requestLayout()
                seekbarsPanel.syncColorSeekbars()

                if (colorTab == ColorKind.HSBA_COLOR) {

                    val offset = -PanelMetrics.hiddenOffset.toFloat()

                    // Clears any end listener hidePanel left on this animator. For example, with
                    // hiddenOffset 300 and a bar height of 150, the target is -450 minus
                    // a_2.b(56f, 1) as an Int.
                    bottomPanel.animate()
                        .setListener(null)
                        .translationY(offset - a_2.b(56f, 1).toInt() - bottomPanel.height)

                    // Top padding only
                    val dp = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10f,
                        Resources.getSystem().displayMetrics
                    ).toInt()

                    // Only the top is padded, with 10 dp converted by the system display metrics.
                    seekbarsLayout.setPadding(0,dp,0,0)

                    // The container rises by a smaller step than the bar: minus hiddenOffset minus
                    // a_2.b(72f, 1).
                    panelContainer.animate()
                        .translationY(
                            offset - a_2.b(72f, 1).toInt()
                        )

                }
            }

            // --- IMAGE_DROPPER ---
            else if (current == ColorKind.IMAGE_DROPPER) {
                showCaptureOverlay()
            }
        } else if (colorTab == ColorKind.IMAGE_DROPPER) {
            showCaptureOverlay()
        }
    }

    /**
     * Moves the container to hiddenOffset plus a_2.b(20f, 1) and the bar to minus hiddenOffset
     * plus the same amount. Only when the overlay container is empty does it snapshot the source
     * view and attach the dropper.
     */
    fun showCaptureOverlay() {

        val offset = PanelMetrics.hiddenOffset.toFloat()

        panelContainer.animate().translationY(a_2.b(20f, 1).toInt() + offset)

        bottomPanel.animate()
            .translationY(
                -offset + a_2.b(20f, 1).toInt()
            )

        val dropCallback = PanelUpdateCallback(this, 0)

        //  Show CaptureView
        val container = textEditor.overlayContainer
        // Because of this check the dropper is added once. Later calls only repeat the animations
        // until hidePanel clears the container.
        if (container.childCount == 0) {
            val sourceView = textEditor.sourceView
            // The snapshot uses the measured size in ARGB_8888, so the dropper samples a frozen
            // image rather than the live view.
            val bitmap = Bitmap.createBitmap(
                sourceView.measuredWidth,
                sourceView.measuredHeight,
                Bitmap.Config.ARGB_8888
            )
            sourceView.draw(Canvas(bitmap))

            val dropperView = textEditor.imageDropperView
            container.addView(dropperView)
            dropperView?.bitmap = bitmap
            dropperView?.height = sourceView.height.toFloat()
            dropperView?.width = sourceView.width.toFloat()
            dropperView?.bringToFront()
            dropperView?.setParentView(container)
            dropperView?.applyScale(textEditor.defaultScale)
            // Picks from the dropper go through a Dispatcher of kind 27 on the text editor, with
            // PanelUpdateCallback kind 0.
            dropperView?.listener = Dispatcher(textEditor, dropCallback, 27)
        }
    }

    /**
     * Returns a new manager on each call. The item width depends on panelMode: 64 for colours, 60
     * for alignment and 38 otherwise, each passed through a_2.b.
     */
    fun createLayoutManager(): HorizontalCircularScrollManager {

        val itemWidthDp = when (panelMode) {
            EditMode.CHANGE_COLOR_MODE -> {
                a_2.b(64.0f, 1).toDouble()
            }
            EditMode.CHANGE_ALIGNMENT_MODE -> {
                a_2.b(60.0f, 1).toDouble()
            }
            else -> {
                a_2.b(38.0f, 1).toDouble()
            }
        }

        val itemWidthPx = itemWidthDp.toInt()

        // Centering padding derived from the screen width in dp
        val screenWidthPx = Resources.getSystem().displayMetrics.run {
            // Example: widthPixels 1080 at densityDpi 480 gives 360, halved to 180, then /180 = 1,
            // *120 = 120, /0.19438 ≈ 617.3. That result is passed to a_2.b below.
            widthPixels / (densityDpi / 160f) / 2 / 180 * 120.0 / 0.19438
        }
        val screenCenterPx = a_2.b(screenWidthPx.toFloat(), 1).toInt()

        return HorizontalCircularScrollManager(
            context = context,
            centeringPadding = screenCenterPx,
            itemWidth = itemWidthPx
        )
    }


    // ------------------ CREATE COLOR ADAPTER ------------------

    fun createColorAdapter(applyToText: Boolean): SelectableAdapter {

        // colorTarget chooses the source and list index, while applyToText only decides whether
        // white is dropped. Every call in this class passes colorTarget == TEXT_COLOR, so the two
        // agree.
        val properties: TextProperties = textEditor.selectedProperties

        val colorSource =
            if (colorTarget == ColorKind.TEXT_COLOR)
                properties.textColorSource
            else
                properties.textBGColorSource

        val currentListIndex =
            if (colorTarget == ColorKind.TEXT_COLOR)
                properties.textColorListIndex
            else
                properties.textBGColorListIndex

        // Rows 0 and 1 are always the HSBA and dropper entries, and neither has a colour resource.
        val specialMenu =
            arrayListOf(
                ColorListModel(R.drawable.ic_text_color_hsba, null),
                ColorListModel(R.drawable.ic_text_color_dropper, null)
            )

        val defaultColors =
            arrayListOf(
                ColorListModel(R.drawable.ic_text_color_0, R.color.white),
                ColorListModel(R.drawable.ic_text_color_1, R.color.black),
                ColorListModel(R.drawable.ic_text_color_2, R.color.yt_grey),
                ColorListModel(R.drawable.ic_text_color_3, R.color.yt_green),
                ColorListModel(R.drawable.ic_text_color_4, R.color.yt_yellow),
                ColorListModel(R.drawable.ic_text_color_5, R.color.yt_orange),
                ColorListModel(R.drawable.ic_text_color_6, R.color.yt_red),
                ColorListModel(R.drawable.ic_text_color_7, R.color.yt_magenta),
                ColorListModel(R.drawable.ic_text_color_8, R.color.yt_ice_blue),
                ColorListModel(R.drawable.ic_text_color_9,R.color. yt_light_blue),
                ColorListModel(R.drawable.ic_text_color_10,R.color. blue)
            )

        val colorList =
            if (applyToText) {
                // The text list drops white, the first default, giving 2 + 10 = 12 rows with black
                // at row 2. The background list keeps all 11 colours, giving 13 rows.
                specialMenu + defaultColors.subList(1, defaultColors.size)
            } else {
                specialMenu + defaultColors
            }

        if (colorSource == ColorPickerMode.COLOR_LIST) {
            selectedIndex = currentListIndex + 2 + 2
            if (selectedIndex >= colorList.size - 1) {
                selectedIndex = colorList.size - 1
            }
        } else if (colorSource == ColorPickerMode.HSBA_COLOR) {
            selectedIndex = 0
        } else if (colorSource == ColorPickerMode.IMAGE_DROPPER) {
            selectedIndex = 1
        }

        val emojiList = EmojiInitializer(context, 1, false)
        val onSelect = PanelOptionCallback(this, 1)

        val adapter = SelectableAdapter(
            colorList,
            R.layout.item_dark_pager,

            MultiHolder(
                colorList,
                3,
                onSelect,
                emojiList
            )
        )

        // HSBA selects row 0 and the dropper row 1. A list colour is shifted past the two special
        // rows: index 0 selects row 2, which is black for text and white for background.
        val index = when (colorSource) {
            ColorPickerMode.HSBA_COLOR -> 0
            ColorPickerMode.IMAGE_DROPPER -> 1
            ColorPickerMode.COLOR_LIST -> currentListIndex + 2
        }
        adapter.setSelectedPosition(index)

        return adapter
    }

    // ------------------ TEXT PANEL ------------------
    fun showTextPanel(animate: Boolean) {

        bottomPanel.visibility = View.VISIBLE

        // Tints the switches for colorTarget before the listeners of kinds 0 and 1 are attached.
        updateColorSwitches()

        textColorSwitch.setOnClickListener(ColorModeClickListener(this, 0))

        textBgColorSwitch.setOnClickListener(ColorModeClickListener(this, 1))

        // Both branches reach minus hiddenOffset minus the bar height plus a_2.b(8f, 1).
        // setListener(null) removes the end listener hidePanel may have attached, so this slide
        // does not end by hiding the bar.
        if (animate) {
            bottomPanel.animate()
                .setListener(null)
                .translationY(
                    -(PanelMetrics.hiddenOffset.toFloat()) - bottomPanel.height + a_2.b(8f, 1).toInt()
                )
        } else {
            bottomPanel.translationY =
                -(PanelMetrics.hiddenOffset.toFloat()) - bottomPanel.height + a_2.b(8f, 1).toInt()
        }
    }

    // ------------------ COLOR SWITCH UPDATE ------------------
    fun updateColorSwitches() {
        // The active target gets colorAccent and the other gets white. In MULTIPLY mode, white
        // leaves the icon's colours unchanged.
        val textColor =
            if (colorTarget == ColorKind.TEXT_COLOR) ContextCompat.getColor(context, R.color.colorAccent) else Color.WHITE
        val bgColor =
            if (colorTarget == ColorKind.TEXT_BG_COLOR) ContextCompat.getColor(context, R.color.colorAccent) else Color.WHITE

        textColorSwitch.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY)
        textBgColorSwitch.setColorFilter(bgColor, PorterDuff.Mode.MULTIPLY)
    }

    companion object {

        // ------------------ SHOW / HIDE ------------------
        @JvmStatic
        fun hidePanel(panel: TextEditPanel) {
            // The container always drops to hiddenOffset plus a_2.b(20f, 1). Only the bar's exit
            // depends on the mode.
            panel.panelContainer.animate()
                .translationY(PanelMetrics.hiddenOffset.toFloat() + a_2.b(20f, 1).toInt())

            val bottomPanel = panel.bottomPanel
            if (panel.panelMode == EditMode.CHANGE_COLOR_MODE) {
                // In colour mode, hiding the bar waits for the end of the slide through
                // PanelAnimatorListener kind 2. Removing the dropper views lets the next
                // showCaptureOverlay take a fresh snapshot.
                bottomPanel.animate()
                    .setListener(PanelAnimatorListener(panel, 2))
                    .translationY(PanelMetrics.hiddenOffset.toFloat() + bottomPanel.height)
                val textEditor = panel.textEditor
                textEditor.imageDropperView?.removeAllViews()
                textEditor.overlayContainer.removeAllViews()
            } else {
                // Every other mode jumps straight to the hidden position and hides the bar at
                // once.
                bottomPanel.translationY =
                    PanelMetrics.hiddenOffset.toFloat() + bottomPanel.height
                panel.hideTextPanel()
            }

            // The next refreshAdapter or onColorTabChanged therefore starts from NONE and the list
            // tab.
            panel.panelMode = EditMode.NONE
            panel.colorTab = ColorKind.COLOR_LIST // reset to default
        }

        // ------------------ MOVE UP ------------------
        @JvmStatic
        fun moveContainerUp(panel: TextEditPanel) {
            // Colour and alignment rise by a_2.b(8f, 1) and other modes by a_2.b(20f, 1). For
            // example, hiddenOffset 300 gives -(300 + extra).
            val extraSpace = when (panel.panelMode) {
                EditMode.CHANGE_COLOR_MODE,
                EditMode.CHANGE_ALIGNMENT_MODE -> a_2.b(8f, 1).toInt()

                else -> a_2.b(20f, 1).toInt()
            }
            val offset =
                -(PanelMetrics.hiddenOffset + extraSpace)

            panel.panelContainer.animate()
                .translationY(offset.toFloat())
        }
    }

}
