/*
 * Drives the editor's five-slot bottom toolbar and the correction, frame, filter and scale panels
 * that slide in above it. onCreateView looks up every required view and throws if one is missing.
 * It then reads the print type from the fragment arguments, relabels slots for that type and
 * builds the ImageCorrectionMenu that owns the panels. setEditMode clears the old slot highlight,
 * highlights the new slot through updatePanel, sets up the lists or seek bars for the new mode and
 * slides the panels in; a repeated mode or hideEditMenu slides them out and restores the icons.
 * editMode and currentPanel are the state these calls share. setEditMode and updatePanel need
 * onCreateView to have run first, while hideEditMenu and setCurrentFilter skip the menu work until
 * it has.
 */
package app.imageeditor.ui

import app.imageeditor.controls.EditorHostHolder
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.adapter.SectionAdapter
import app.jalnetec.display.PrintMode
import app.jalnetec.state.FilterMode
import app.bridge.DelegatingHandler
import app.callbacks.MenuAction
import compat.ColorCompat
import app.databinding.JalneTecBinding
import app.databinding.BottomMenuBinding
import app.dispatch.CollageFrameBinder
import app.dispatch.ComponentHelper
import app.dispatch.FilterBinder
import app.dispatch.TemplateFrameBinder
import app.listeners.MultiActionClickListener
import app.templates.TemplateLoader
import views.ViewLookup
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.CollagePrintModel
import com.elsadex.instaxsquarelink.ui.components.HorizontalCircularScrollManager
import com.elsadex.instaxsquarelink.ui.customviews.CircularSeekBar
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.google.android.gms.internal.mlkit_vision_text_common.a_2
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.asin
import kotlin.math.floor
import kotlin.math.sin

/**
 * Host-facing toolbar fragment; the host reaches it through the EditorHost stored in callback, and
 * the correction menu reports back through scrollListener.
 */
class BottomMenuFragment : ThrottledFragment(), EditorHostHolder {

    // Renamed setter: setEditMode(EditorMode) below is the animated mode switch.
    @set:JvmName("assignEditMode")
    var editMode = EditorMode.NONE
    /**
     * Slot layout highlighted by updatePanel, or null when no slot is highlighted; resetPanelIcons
     * untints its children and then clears it.
     */
    private var currentPanel: ConstraintLayout? = null
    /**
     * Created at the end of onCreateView, so every use outside a guarded isInitialized check needs
     * the view to exist.
     */
    private lateinit var imageOptionsMenu: ImageCorrectionMenu
    /**
     * Assigned once in onCreateView after all lookups succeed; getBinding throws
     * UninitializedPropertyAccessException before that.
     */
    private lateinit var binding: ComponentHelper
    /**
     * Set from the "param_menu_type" argument in onCreateView; it picks the default icons in
     * resetPanelIcons and the highlighted icons in updatePanel.
     */
    @JvmField
    var printType: PrintType = PrintType.SIMPLE_PRINT
    /**
     * Filled in onAttach from the hosting context and exposed to EditorHostHolder through
     * listener.
     */
    @JvmField
    var callback: EditorHost? = null
    /**
     * Handed to ImageCorrectionMenu as its callback when the menu is built in onCreateView.
     */
    private val scrollListener: DelegatingHandler = DelegatingHandler(this, 16)

    override val listener: EditorHost? get() = callback

    /**
     * Slides the open panels down off screen, or snaps them there when animate is false, and then
     * restores the toolbar icons; editMode becomes NONE first so a later setEditMode with any real
     * mode counts as opening from closed.
     */
    fun hideEditMenu(animate: Boolean) {
        editMode = EditorMode.NONE
        if (this::imageOptionsMenu.isInitialized) {
            val menu = imageOptionsMenu
            // The correction view is only moved when the menu is in correction mode; in other
            // modes it stays where it is.
            if (menu.editMode == EditorMode.EDIT_CORRECTION_MODE) {
                val correctionView = menu.correctionView
                if (animate) {
                    correctionView.animate()
                        .translationY(hiddenOffset.toFloat() + correctionView.height + a_2.b(8.0f, 1).toInt())
                } else {
                    // Without animation the view is also made invisible, since no animation end is
                    // left to follow the move.
                    correctionView.visibility = View.INVISIBLE
                    correctionView.translationY =
                        hiddenOffset.toFloat() + correctionView.height + a_2.b(8.0f, 1).toInt()
                }
            }
            // The move down uses hiddenOffset plus a further a_2.b(20.0f, 1) term, the mirror of
            // the upward move in setEditMode.
            val optionsContainer: View = menu.binding.optionsContainer as ConstraintLayout
            if (animate) {
                // When animated, MenuAnimatorListener receives the animation events; when not,
                // closeHandler.handle() is called directly, so the close step runs on both paths.
                optionsContainer.animate().setListener(MenuAnimatorListener(menu, 1))
                    .translationY(hiddenOffset.toFloat() + a_2.b(20.0f, 1).toInt())
            } else {
                optionsContainer.translationY = hiddenOffset.toFloat() + a_2.b(20.0f, 1).toInt()
                menu.closeHandler.handle()
            }
        }
        // Runs even before the menu exists, so the toolbar highlight is cleared in every case.
        resetPanelIcons()
    }

    /**
     * Undoes updatePanel: every ImageView in the highlighted slot gets a white MULTIPLY tint and
     * every TextView gets white_90. The first, second, fourth and fifth icons then go back to
     * their print-type defaults. Nothing happens, and getBinding is not touched, when no slot is
     * highlighted.
     */
    fun resetPanelIcons() {
        currentPanel?.let { panel ->
            for (child in panel.children) {
                when (child) {
                    is ImageView -> child.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
                    is TextView -> child.setTextColor(ColorCompat.getColor(child.context, R.color.white_90))
                }
            }
            val bottomMenuBinding = getBinding().holder as BottomMenuBinding

                // For example AR_PRINT restores ic_ar_scan here, and then ic_options_list and
                // ic_brush below, because it is not one of the collage or template types.
                var drawable = R.drawable.ic_print
                if (printType == PrintType.AR_PRINT) {
                    drawable = R.drawable.ic_ar_scan
                } else if (printType == PrintType.NETWORK_COLLAGE) {
                    drawable = R.drawable.ic_collage_network
                }
                (bottomMenuBinding.firstIcon as ImageView).setImageResource(drawable)

                // Collage, network collage and template prints show a frame icon in the second
                // slot and ic_revert in the fifth; every other type gets the options list and
                // brush icons.
                if (printType == PrintType.COLLAGE_PRINT) {
                    (bottomMenuBinding.secondIcon as ImageView).setImageResource(R.drawable.ic_frame_collage)
                    (bottomMenuBinding.fifthIcon as ImageView).setImageResource(R.drawable.ic_revert)
                } else if (printType == PrintType.NETWORK_COLLAGE) {
                    (bottomMenuBinding.secondIcon as ImageView).setImageResource(R.drawable.ic_frame_collage_network)
                    (bottomMenuBinding.fifthIcon as ImageView).setImageResource(R.drawable.ic_revert)
                } else if (printType == PrintType.TEMPLATE_PRINT) {
                    (bottomMenuBinding.secondIcon as ImageView).setImageResource(R.drawable.ic_frame_networkprint)
                    (bottomMenuBinding.fifthIcon as ImageView).setImageResource(R.drawable.ic_revert)
                } else {
                    (bottomMenuBinding.secondIcon as ImageView).setImageResource(R.drawable.ic_options_list)
                    (bottomMenuBinding.fifthIcon as ImageView).setImageResource(R.drawable.ic_brush)
                }
                (bottomMenuBinding.fourthIcon as ImageView).setImageResource(R.drawable.ic_qr_code)
        }
        // Cleared last so a second call does nothing until updatePanel highlights a slot again.
        currentPanel = null
    }

    /**
     * Acts as a toggle: asking for the current mode closes the panels instead. Otherwise the
     * highlight moves to the new slot and the menu is set up for the new mode. It must only be
     * called after onCreateView, because imageOptionsMenu and the binding are used without checks.
     */
    fun setEditMode(mode: EditorMode) {
        val previousMode = editMode
        if (previousMode == mode) {
            hideEditMenu(true)
            return
        }
        // The new mode is stored before updatePanel, which picks the slot to highlight from
        // editMode.ordinal.
        editMode = mode
        resetPanelIcons()
        updatePanel()

        (callback as ImageEditorActivity?)?.apply {
            if (printType == PrintMode.COLLAGE) {
                hideFrameBorderToggle()
            }
            if (printType == PrintMode.COLLAGE && isNetworkPrint) {
                hidePasswordButton()
            }
        }

        val menu = imageOptionsMenu
        val newMode = editMode
        // Panels slide in only when opening from the closed state; switching between two open
        // modes snaps the correction view into place and leaves the options container where it
        // already is.
        val animate = previousMode == EditorMode.NONE
        // prepareMode sees the new mode while menu.editMode still holds the previous one, because
        // the assignment follows it.
        menu.prepareMode(newMode)
        menu.editMode = newMode
        val ordinal = newMode.ordinal
        // Ordinal 0 gets no setup beyond prepareMode, and ordinal 6 has no branch in the when
        // below.
        if (ordinal != 0) {
            val correctionView = menu.correctionView
            val menuBinding = menu.binding
            val menuContext = menu.context
            when (ordinal) {
                1 -> {
                    (menuBinding.primarySeekBar as CircularSeekBar).setOnSeekBarChangeListener(CorrectionListener(menu, 4))
                    (menuBinding.secondarySeekBar as CircularSeekBar).setOnSeekBarChangeListener(CorrectionListener(menu, 5))
                }
                // Builds the frame list: collage types read frame definitions from a JSON asset,
                // template prints load templates, and both go into a circular horizontal scroller.
                2 -> {
                    val menuPrintType = menu.printType
                    // For print types other than the collage and template ones no adapter is built
                    // here, and the list later gets whatever templateFrameAdapter already holds.
                    if (menuPrintType != PrintType.COLLAGE_PRINT && menuPrintType != PrintType.NETWORK_COLLAGE) {
                        if (menuPrintType == PrintType.TEMPLATE_PRINT) {
                            // A new template adapter is created on every entry into this mode,
                            // replacing the previous one.
                            val templates = TemplateLoader.loadTemplates(menuContext)
                            val frameClickHandler = FrameClickHandler(menu, 1)
                            val templateBinder = TemplateFrameBinder(menu, 4, frameClickHandler, false)
                            menu.templateFrameAdapter =
                                SectionAdapter(templates, R.layout.item_template_frame, templateBinder)
                        }
                    } else {
                        // Collage frame definitions are bundled as JSON assets
                        val framesJson = if (menuPrintType == PrintType.NETWORK_COLLAGE) {
                            // assets.open throws IOException if the asset is absent, and the use
                            // block closes the reader even when reading fails.
                            menuContext.assets.open("networkCollagePrint/frames.json").bufferedReader().use { it.readText() }
                        } else {
                            menuContext.assets.open("collageprint/frames.json").bufferedReader().use { it.readText() }
                        }
                        // JSONArray throws JSONException on malformed text; an empty array gives
                        // an empty adapter.
                        val array = JSONArray(framesJson)
                        val collageFrames = ArrayList<CollagePrintModel>()
                        for (i in 0 until array.length()) {
                            val jsonObject: JSONObject = array.getJSONObject(i)
                            collageFrames.add(CollagePrintModel(jsonObject))
                        }
                        val frameClickHandler = FrameClickHandler(menu, 0)
                        val collageBinder = CollageFrameBinder(menu, 3, frameClickHandler, false)
                        menu.collageFrameAdapter =
                            SectionAdapter(collageFrames, R.layout.item_collage_frame, collageBinder)
                    }
                    // Worked example for the size passed to a_2.b: a 1080 px wide, 480 dpi screen
                    // gives 1080 / 3 = 360, then / 2 = 180, / 180 = 1, × 120 = 120, and / 0.19438
                    // ≈ 617.35.
                    val spacing = a_2.b(38.0f, 1).toInt()
                    val itemSize = a_2.b(
                        (Resources.getSystem().displayMetrics.widthPixels /
                                (Resources.getSystem().displayMetrics.densityDpi.toFloat() / 160) / 2 / 180 *
                                120.0 / 0.19438).toFloat(), 1
                    ).toInt()
                    // The same size formula and the same a_2.b(38.0f, 1) spacing feed the frame,
                    // filter and scale scrollers, so all three share one geometry.
                    val manager = HorizontalCircularScrollManager(menuContext, itemSize, spacing)
                    val frameList = menuBinding.frameList as RecyclerView
                    frameList.layoutManager = manager
                    val itemAnimator = frameList.itemAnimator
                    // Turning off change animations stops RecyclerView from cross-fading rows when
                    // the adapter reports item changes.
                    if (itemAnimator is SimpleItemAnimator) {
                        itemAnimator.supportsChangeAnimations = false
                    }
                    // Collage types show the collage adapter; every other print type shows
                    // templateFrameAdapter.
                    if (menuPrintType != PrintType.COLLAGE_PRINT && menuPrintType != PrintType.NETWORK_COLLAGE) {
                        frameList.adapter = menu.templateFrameAdapter
                    } else {
                        frameList.adapter = menu.collageFrameAdapter
                    }
                    // Scrolls back to the frame remembered in the menu, so reopening the mode
                    // shows the earlier selection.
                    frameList.scrollToPosition(menu.selectedFramePosition)
                }
                3 -> {
                    // List order fixes the positions that setCurrentFilter scrolls to: natural 0,
                    // mono 1, warm 2, cool 3.
                    val filterNames = ArrayList<String>()
                    filterNames.add(menuContext.getString(R.string.filter_natural))
                    filterNames.add(menuContext.getString(R.string.filter_mono))
                    filterNames.add(menuContext.getString(R.string.filter_warm))
                    filterNames.add(menuContext.getString(R.string.filter_cool))
                    val filterClickHandler = FilterClickHandler(menu, 1)
                    // A new filter adapter is built each time this mode opens, and
                    // setCurrentFilter later refreshes it.
                    val filterBinder = FilterBinder(menu, filterClickHandler, 4)
                    menu.filterAdapter = SectionAdapter(filterNames, R.layout.item_filter, filterBinder)
                    val spacing = a_2.b(38.0f, 1).toInt()
                    val itemSize = a_2.b(
                        (Resources.getSystem().displayMetrics.widthPixels /
                                (Resources.getSystem().displayMetrics.densityDpi.toFloat() / 160) / 2 / 180 *
                                120.0 / 0.19438).toFloat(), 1
                    ).toInt()
                    val manager = HorizontalCircularScrollManager(menuContext, itemSize, spacing)
                    val filterList = menuBinding.filterList as RecyclerView
                    filterList.layoutManager = manager
                    filterList.adapter = menu.filterAdapter
                }
                4 -> menu.refreshSeekBars()
                5 -> {
                    // Six scale modes, whose list positions match the order in which they are
                    // added.
                    val scaleNames = ArrayList<String>()
                    scaleNames.add(menuContext.getString(R.string.scale_zoom))
                    scaleNames.add(menuContext.getString(R.string.scale_fill))
                    scaleNames.add(menuContext.getString(R.string.scale_fit_height))
                    scaleNames.add(menuContext.getString(R.string.scale_fit_width))
                    scaleNames.add(menuContext.getString(R.string.scale_stretch))
                    scaleNames.add(menuContext.getString(R.string.scale_fit))
                    val layoutInflater = menuContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    layoutInflater.inflate(R.layout.item_scale_mode, null, false).measure(0, 0)
                    val screenWidth = Resources.getSystem().displayMetrics.widthPixels.toFloat()
                    val screenDpi = Resources.getSystem().displayMetrics.densityDpi.toFloat()
                    val baseDpi = 160f
                    val half = 2f
                    val halfCircle = 180f
                    // Radius of the circular scroller and the width of one item on its arc
                    val radius = a_2.b(
                        (screenWidth / (screenDpi / baseDpi) / half / halfCircle * 120.0 / 0.19438).toFloat(), 1
                    ).toInt().toFloat()
                    // arcAngle is twice the asin of half the screen width over the radius: the
                    // angle that the screen-wide chord spans on a circle of that radius. Note that
                    // widthPixels / 2 is integer division. The radius must be at least half the
                    // width, or asin returns NaN. Example: width 1080 and radius 700 give asin(540
                    // / 700 ≈ 0.771) ≈ 0.881, so arcAngle ≈ 1.762 rad.
                    val arcAngle = asin(Resources.getSystem().displayMetrics.widthPixels / 2 / radius) * half
                    // Very large radii, over 2000, take 4 off the computed item width.
                    val edgeInset = if (radius > 2000.0f) 4 else 0
                    // Continuing the example: 1.762 / 6 ≈ 0.294, sin ≈ 0.290, × 700 ≈ 203, divided
                    // by the 480 / 160 = 3 density factor ≈ 67.6, floor 67, minus 0 gives 67.
                    val itemWidth = floor(
                        radius * sin(arcAngle / 6.0f) /
                                (Resources.getSystem().displayMetrics.densityDpi / baseDpi)
                    ) - edgeInset
                    val scaleCallback = CorrectionListener(menu, 0)
                    // The adapter gets its item width up front, so each row is sized from that one
                    // value rather than from its own measurement.
                    menu.scaleAdapter = ScaleModeAdapter(itemWidth, scaleNames, scaleCallback)
                    val spacing = a_2.b(38.0f, 1).toInt()
                    val itemSize = a_2.b(
                        (Resources.getSystem().displayMetrics.widthPixels /
                                (Resources.getSystem().displayMetrics.densityDpi / baseDpi) / half / halfCircle *
                                120.0 / 0.19438).toFloat(), 1
                    ).toInt()
                    val manager = HorizontalCircularScrollManager(menuContext, itemSize, spacing)
                    val scaleList = menuBinding.scaleList as RecyclerView
                    scaleList.layoutManager = manager
                    val paint = Paint()
                    paint.isAntiAlias = true
                    paint.isFilterBitmap = true
                    // The scale list is drawn into a software layer, composited with an
                    // antialiased, bitmap-filtering paint.
                    scaleList.setLayerType(View.LAYER_TYPE_SOFTWARE, paint)
                    scaleList.adapter = menu.scaleAdapter
                    menu.scaleAdapter?.notifyDataSetChanged()
                }
                // Correction setup: the correction view is shown, the two circular seek bars get
                // CorrectionListener handlers 4 and 5 as in ordinal 1, and the seek bars are
                // refreshed from the menu's values.
                7 -> {
                    correctionView.visibility = View.VISIBLE
                    (menuBinding.primarySeekBar as CircularSeekBar).setOnSeekBarChangeListener(CorrectionListener(menu, 4))
                    (menuBinding.secondarySeekBar as CircularSeekBar).setOnSeekBarChangeListener(CorrectionListener(menu, 5))
                    menu.refreshSeekBars()
                }
            }
            // Checked against the mode now stored in the menu, so it runs after the
            // ordinal-specific setup whatever that was.
            if (menu.editMode == EditorMode.EDIT_CORRECTION_MODE) {
                correctionView.visibility = View.VISIBLE
                menu.setupCorrectionControls()
                // Buttons are rewired on each entry to correction mode, replacing any earlier
                // listeners.
                menu.leftButton.setOnClickListener(CorrectionButtonListener(menu, 2))
                menu.rightButton.setOnClickListener(CorrectionButtonListener(menu, 3))
                // The listener is cleared first so a MenuAnimatorListener left by hideEditMenu
                // does not run its close step when this slide-in ends.
                if (animate) {
                    correctionView.animate().setListener(null)
                        .translationY(-hiddenOffset.toFloat() - correctionView.height + a_2.b(8.0f, 1).toInt())
                } else {
                    correctionView.translationY =
                        -hiddenOffset.toFloat() - correctionView.height + a_2.b(8.0f, 1).toInt()
                }
            }
            // Moves the options container to -hiddenOffset minus the a_2.b(20.0f, 1) term, the
            // exact opposite of its position in hideEditMenu.
            if (animate) {
                (menuBinding.optionsContainer as ConstraintLayout).animate().setListener(null)
                    .translationY((-hiddenOffset - a_2.b(20.0f, 1).toInt()).toFloat())
            }
        }
    }

    /** Same as [setCurrentFilter] (the collage cell click restores the cell's filter). */
    fun setFilter(filter: FilterMode) = setCurrentFilter(filter)

    /** The correction menu, or null before onCreateView. */
    val correctionMenu: ImageCorrectionMenu?
        get() = if (this::imageOptionsMenu.isInitialized) imageOptionsMenu else null

    /**
     * Stores the filter in the menu, scrolls the filter list to its row and rebinds the rows;
     * before onCreateView the call does nothing.
     */
    fun setCurrentFilter(currentFilter: FilterMode) {
        if (this::imageOptionsMenu.isInitialized) {
            val menu = imageOptionsMenu
            menu.currentFilter = currentFilter
            // Ordinals 1 to 3 keep their value and anything else falls back to row 0. For example
            // ordinal 2 scrolls to row 2, the warm entry in the filter list order.
            val position = when (currentFilter.ordinal) {
                1 -> 1
                2 -> 2
                3 -> 3
                else -> 0
            }
            (menu.binding.filterList as RecyclerView).scrollToPosition(position)
            // Rebinds every visible row so the change to currentFilter shows up; the adapter may
            // still be null if the filter mode has never been opened.
            menu.filterAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Highlights the toolbar slot for editMode: it swaps that slot's icon for a selected variant,
     * brightens its label and records the slot in currentPanel for resetPanelIcons. Ordinals with
     * no branch, including 0, leave the toolbar and currentPanel untouched.
     */
    fun updatePanel() {
        val binding = getBinding()
        val bottomMenuBinding = binding.holder as BottomMenuBinding

        // Ordinals 1 and 2 both select the second slot, 3 the fourth, 5 and 6 the first, and 4 and
        // 7 the fifth.
        when (editMode.ordinal) {
            1 -> {
                (bottomMenuBinding.secondIcon as ImageView).setImageResource(R.drawable.ic_filter)
                setTextTint(bottomMenuBinding.secondLabel)
                currentPanel = bottomMenuBinding.secondLayout as ConstraintLayout
            }
            2 -> {
                // Example: a TEMPLATE_PRINT in ordinal 2 shows ic_frame_networkoptions,
                // NETWORK_COLLAGE shows ic_frame_network, and every other type shows ic_frame.
                val icon = if (printType == PrintType.TEMPLATE_PRINT) {
                    R.drawable.ic_frame_networkoptions
                } else if (printType == PrintType.NETWORK_COLLAGE) {
                    R.drawable.ic_frame_network
                } else {
                    R.drawable.ic_frame
                }
                (bottomMenuBinding.secondIcon as ImageView).setImageResource(icon)
                setTextTint(bottomMenuBinding.secondLabel)
                currentPanel = bottomMenuBinding.secondLayout as ConstraintLayout
            }
            3 -> {
                (bottomMenuBinding.fourthIcon as ImageView).setImageResource(R.drawable.ic_mode_manual)
                setTextTint(bottomMenuBinding.fourthLabel)
                currentPanel = bottomMenuBinding.fourthLayout as ConstraintLayout
            }
            4 -> {
                (bottomMenuBinding.fifthIcon as ImageView).setImageResource(R.drawable.ic_brush_selected)
                setTextTint(bottomMenuBinding.fifthLabel)
                currentPanel = bottomMenuBinding.fifthLayout as ConstraintLayout
            }
            5, 6 -> {
                if (printType === PrintType.NETWORK_COLLAGE) {
                (bottomMenuBinding.firstIcon as ImageView).setImageResource(R.drawable.ic_collage_network_selected)
            } else {
                (bottomMenuBinding.firstIcon as ImageView).setImageResource(R.drawable.ic_share_selected)
            }
            setTextTint(bottomMenuBinding.firstLabel)
            currentPanel = bottomMenuBinding.firstLayout
        }
            7 -> {
                // Collage and template prints use the fifth slot for ic_rotate, matching the
                // ic_revert it shows when idle; other types show the selected brush.
                if (printType === PrintType.COLLAGE_PRINT || printType === PrintType.NETWORK_COLLAGE || printType === PrintType.TEMPLATE_PRINT) {
                    (bottomMenuBinding.fifthIcon as ImageView).setImageResource(R.drawable.ic_rotate)
                } else {
                    (bottomMenuBinding.fifthIcon as ImageView).setImageResource(R.drawable.ic_brush_selected)
                }
                setTextTint(bottomMenuBinding.fifthLabel)
                currentPanel = bottomMenuBinding.fifthLayout as ConstraintLayout
            }
        }
    }

    /**
     * Throws UninitializedPropertyAccessException if called before onCreateView assigns the
     * binding.
     */
    fun getBinding(): ComponentHelper {
        return binding
    }

    /**
     * The host context has to implement EditorHost; otherwise attaching fails with a
     * RuntimeException and callback stays null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is EditorHost) {
            callback = context
            return
        }
        throw RuntimeException("Activity must implement BottomMenuCallback")
    }

    /**
     * Looks up each required view and reports the first missing one by resource name through a
     * NullPointerException. It builds the bindings, sets printType from the arguments, wires the
     * five toolbar slots, applies the print-type overrides and finally creates imageOptionsMenu.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_menuoptions, container, false)
        // Tracks the first required view that could not be found
        var missingId = R.id.decorLeft
        // Any return@bindRoot, including the ones inside the inner block, skips to the throw at
        // the end that uses missingId.
        run bindRoot@{
            if ((ViewLookup.findChildViewById(R.id.decorLeft, view) as ImageView?) == null) return@bindRoot
            missingId = R.id.decorRight
            if ((ViewLookup.findChildViewById(R.id.decorRight, view) as ImageView?) == null) return@bindRoot
            missingId = R.id.scaleModeSelect
            val scaleWrapper = ViewLookup.findChildViewById(R.id.scaleModeSelect, view) as LinearLayout?
                ?: return@bindRoot
            missingId = R.id.editCorrectionOptions
            val correctionPanel: View = ViewLookup.findChildViewById(R.id.editCorrectionOptions, view)
                ?: return@bindRoot
            // Plays the same role as missingId for the views inside the correction panel, which
            // are resolved against that panel.
            var missingChildId = R.id.brightnessSeekBar
            run bindCorrection@{
                val brightnessSeekBar = ViewLookup.findChildViewById(R.id.brightnessSeekBar, correctionPanel) as CircularSeekBar?
                    ?: return@bindCorrection
                missingChildId = R.id.correctionCancel
                val correctionCancel = ViewLookup.findChildViewById(R.id.correctionCancel, correctionPanel) as ImageView?
                    ?: return@bindCorrection
                missingChildId = R.id.correctionDone
                val correctionDone = ViewLookup.findChildViewById(R.id.correctionDone, correctionPanel) as ImageView?
                    ?: return@bindCorrection
                missingChildId = R.id.exposureSeekBar
                val exposureSeekBar = ViewLookup.findChildViewById(R.id.exposureSeekBar, correctionPanel) as CircularSeekBar?
                    ?: return@bindCorrection
                missingChildId = R.id.exposureValueGroup
                val exposureValueGroup = ViewLookup.findChildViewById(R.id.exposureValueGroup, correctionPanel) as Group?
                    ?: return@bindCorrection
                missingChildId = R.id.filterRecyclerView
                val filterRecyclerView = ViewLookup.findChildViewById(R.id.filterRecyclerView, correctionPanel) as RecyclerView?
                    ?: return@bindCorrection
                // The correction panel itself is passed to the binding twice, once as its root and
                // once in a later position.
                val correctionRoot = correctionPanel as ConstraintLayout
                missingChildId = R.id.frameRecyclerView
                val frameRecyclerView = ViewLookup.findChildViewById(R.id.frameRecyclerView, correctionPanel) as RecyclerView?
                    ?: return@bindCorrection
                missingChildId = R.id.saturationSeekBar
                val saturationSeekBar = ViewLookup.findChildViewById(R.id.saturationSeekBar, correctionPanel) as CircularSeekBar?
                    ?: return@bindCorrection
                missingChildId = R.id.shadowSeekBar
                val shadowSeekBar = ViewLookup.findChildViewById(R.id.shadowSeekBar, correctionPanel) as CircularSeekBar?
                    ?: return@bindCorrection
                missingChildId = R.id.sharpnessGroup
                val sharpnessGroup = ViewLookup.findChildViewById(R.id.sharpnessGroup, correctionPanel) as Group?
                    ?: return@bindCorrection
                missingChildId = R.id.sharpnessSeekBar
                val sharpnessSeekBar = ViewLookup.findChildViewById(R.id.sharpnessSeekBar, correctionPanel) as CircularSeekBar?
                    ?: return@bindCorrection
                missingChildId = R.id.textBrightness
                val textBrightness = ViewLookup.findChildViewById(R.id.textBrightness, correctionPanel) as TextView?
                    ?: return@bindCorrection
                missingChildId = R.id.textContrast
                val textContrast = ViewLookup.findChildViewById(R.id.textContrast, correctionPanel) as TextView?
                    ?: return@bindCorrection
                missingChildId = R.id.textExposure
                val textExposure = ViewLookup.findChildViewById(R.id.textExposure, correctionPanel) as TextView?
                    ?: return@bindCorrection
                missingChildId = R.id.textSaturation
                val textSaturation = ViewLookup.findChildViewById(R.id.textSaturation, correctionPanel) as TextView?
                    ?: return@bindCorrection
                missingChildId = R.id.textSharpness
                val textSharpness = ViewLookup.findChildViewById(R.id.textSharpness, correctionPanel) as TextView?
                    ?: return@bindCorrection
                missingChildId = R.id.toneLayout
                val toneLayout = ViewLookup.findChildViewById(R.id.toneLayout, correctionPanel) as ConstraintLayout?
                    ?: return@bindCorrection
                missingChildId = R.id.typeRecyclerView
                val typeRecyclerView = ViewLookup.findChildViewById(R.id.typeRecyclerView, correctionPanel) as RecyclerView?
                    ?: return@bindCorrection
                val correctionBinding = JalneTecBinding(
                    correctionRoot, brightnessSeekBar, correctionCancel, correctionDone, exposureSeekBar,
                    exposureValueGroup, filterRecyclerView, correctionRoot, frameRecyclerView, saturationSeekBar,
                    shadowSeekBar, sharpnessGroup, sharpnessSeekBar, textBrightness, textContrast, textExposure,
                    textSaturation, textSharpness, toneLayout, typeRecyclerView
                )
                // The bottom menu and guideline are looked up against the root view, so a failure
                // here uses return@bindRoot and reports missingId rather than missingChildId.
                missingId = R.id.bottomMenu
                val bottomMenuView: View = ViewLookup.findChildViewById(R.id.bottomMenu, view) ?: return@bindRoot
                val bottomMenu = BottomMenuBinding.bind(bottomMenuView)
                missingId = R.id.bottomMenuGuideline
                if ((ViewLookup.findChildViewById(R.id.bottomMenuGuideline, view) as Guideline?) == null) return@bindRoot
                // The helper's primary, secondary, tertiary and holder fields are read back later
                // as the root, the correction binding, the scale wrapper and the bottom menu
                // binding.
                binding = ComponentHelper(
                    view as ConstraintLayout,
                    correctionBinding,
                    scaleWrapper,
                    bottomMenu,
                    8
                )
                val args = arguments
                // No arguments, or no such key, gives 0, which is SIMPLE_PRINT; for example 3
                // gives NETWORK_COLLAGE and 9 falls back to SIMPLE_PRINT.
                val modeIndex = args?.getInt("param_menu_type") ?: 0
                val printModeType = when (modeIndex) {
                    0 -> PrintType.SIMPLE_PRINT
                    1 -> PrintType.COLLAGE_PRINT
                    2 -> PrintType.AR_PRINT
                    3 -> PrintType.NETWORK_COLLAGE
                    4 -> PrintType.TEMPLATE_PRINT
                    5 -> PrintType.NETWORK_PRINT
                    else -> PrintType.SIMPLE_PRINT
                }
                this.printType = printModeType
                val bottomMenuBinding = getBinding().holder as BottomMenuBinding
                // Default handlers: each slot gets ToolbarClickListener with its slot index, 0 to
                // 4; bindMenuItem below may replace them per print type.
                bottomMenuBinding.firstLayout.setOnClickListener(ToolbarClickListener(this, 0))
                (bottomMenuBinding.secondLayout as ConstraintLayout).setOnClickListener(ToolbarClickListener(this, 1))
                (bottomMenuBinding.thirdLayout as RelativeLayout).setOnClickListener(ToolbarClickListener(this, 2))
                (bottomMenuBinding.fourthLayout as ConstraintLayout).setOnClickListener(ToolbarClickListener(this, 3))
                (bottomMenuBinding.fifthLayout as ConstraintLayout).setOnClickListener(ToolbarClickListener(this, 4))
                val layouts = arrayOf<View>(
                    bottomMenuBinding.firstLayout,
                    bottomMenuBinding.secondLayout as ConstraintLayout,
                    bottomMenuBinding.thirdLayout as RelativeLayout,
                    bottomMenuBinding.fourthLayout as ConstraintLayout,
                    bottomMenuBinding.fifthLayout as ConstraintLayout
                )
                for (layoutView in layouts) {
                    // Touch listeners are set separately from click listeners, so bindMenuItem's
                    // replacement click listeners leave these in place.
                    layoutView.setOnTouchListener(AlphaTouchListener(0.3f, 1))
                }

                // Per print type, slots get new icons, labels and actions, with ActionRunner
                // indices 0 to 9 each used once. Ordinal 5 hides every slot except the third, and
                // any ordinal above 5 makes view creation throw NoWhenBranchMatchedException.
                when (printType.ordinal) {
                    0 -> Unit
                    1 -> {
                        bindMenuItem(bottomMenuBinding, this, bottomMenuBinding.secondLayout as ConstraintLayout, R.drawable.ic_frame_collage, R.string.frame, ActionRunner(this, 0))
                        bindMenuItem(bottomMenuBinding, this, bottomMenuBinding.fifthLayout as ConstraintLayout, R.drawable.ic_revert, R.string.dont_cut, ActionRunner(this, 1))
                    }
                    2 -> {
                        bindMenuItem(bottomMenuBinding, this, bottomMenuBinding.firstLayout, R.drawable.ic_ar_scan, R.string.start_camera, ActionRunner(this, 2))
                        bindMenuItem(bottomMenuBinding, this, bottomMenuBinding.secondLayout as ConstraintLayout, R.drawable.ic_options_list, R.string.filters, ActionRunner(this, 3))
                    }
                    3 -> {
                        bindMenuItem(bottomMenuBinding, this, bottomMenuBinding.firstLayout, R.drawable.ic_collage_network, R.string.share, ActionRunner(this, 4))
                        bindMenuItem(bottomMenuBinding, this, bottomMenuBinding.secondLayout as ConstraintLayout, R.drawable.ic_frame_collage_network, R.string.frame, ActionRunner(this, 5))
                        // The third slot has no label, so its title is null and bindMenuItem only
                        // changes its icon.
                        bindMenuItem(bottomMenuBinding, this, bottomMenuBinding.thirdLayout as RelativeLayout, R.drawable.btn_qr_code, null, ActionRunner(this, 6))
                        bindMenuItem(bottomMenuBinding, this, bottomMenuBinding.fifthLayout as ConstraintLayout, R.drawable.ic_revert, R.string.dont_cut, ActionRunner(this, 7))
                    }
                    4 -> {
                        bindMenuItem(bottomMenuBinding, this, bottomMenuBinding.secondLayout as ConstraintLayout, R.drawable.ic_frame_networkprint, R.string.add_, ActionRunner(this, 8))
                        bindMenuItem(bottomMenuBinding, this, bottomMenuBinding.fifthLayout as ConstraintLayout, R.drawable.ic_revert, R.string.dont_cut, ActionRunner(this, 9))
                    }
                    5 -> {
                        bottomMenuBinding.firstLayout.visibility = View.INVISIBLE
                        (bottomMenuBinding.secondLayout as ConstraintLayout).visibility = View.INVISIBLE
                        (bottomMenuBinding.fourthLayout as ConstraintLayout).visibility = View.INVISIBLE
                        (bottomMenuBinding.fifthLayout as ConstraintLayout).visibility = View.INVISIBLE
                    }
                    else -> throw NoWhenBranchMatchedException()
                }

                // The menu is built last because it needs the finished binding; the local
                // printType here hides the field of the same name.
                val context0 = requireContext()
                val printType = this.printType
                val correctionController = getBinding().secondary as JalneTecBinding
                val sharedOptionsLayout = getBinding().tertiary as LinearLayout
                val callback = scrollListener
                imageOptionsMenu = ImageCorrectionMenu(context0, printType, correctionController, sharedOptionsLayout, callback)

                return getBinding().primary as ConstraintLayout
            }
            // Reached only through return@bindCorrection; the id is resolved against the
            // correction panel's resources.
            throw NullPointerException(
                "Missing required view with ID: " + correctionPanel.resources.getResourceName(missingChildId)
            )
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    companion object {
        @JvmStatic
        fun setTextTint(view: View) {
            (view as? TextView)?.let {
                val color = ColorCompat.getColor(it.context, R.color.white)
                it.setTextColor(color)
            }
        }
        @JvmField
        val hiddenOffset: Int = a_2.b(111.0f, 1).toInt()
        @JvmStatic
        fun bindMenuItem(
            bottomMenuBinding: BottomMenuBinding,
            fragment: BottomMenuFragment,
            destinationLayout: View,
            iconDrawable: Int,
            titleResId: Int?,
            listener: MenuAction
        ) {
            // Replaces the ToolbarClickListener that onCreateView set on the slot.
            destinationLayout.setOnClickListener(MultiActionClickListener(fragment, listener, 4))
            if (destinationLayout.id == bottomMenuBinding.firstLayout.id) {
                (bottomMenuBinding.firstIcon as ImageView).setImageResource(iconDrawable)
                // A null title sets the label text to null and clears it.
                bottomMenuBinding.firstLabel.text = titleResId?.let(fragment::getString)
            } else if (destinationLayout.id == (bottomMenuBinding.secondLayout as ConstraintLayout).id) {
                (bottomMenuBinding.secondIcon as ImageView).setImageResource(iconDrawable)
                bottomMenuBinding.secondLabel.text = titleResId?.let(fragment::getString)
            } else if (destinationLayout.id == (bottomMenuBinding.thirdLayout as RelativeLayout).id) {
                (bottomMenuBinding.thirdIcon as ImageView).setImageResource(iconDrawable)
            } else if (destinationLayout.id == (bottomMenuBinding.fourthLayout as ConstraintLayout).id) {
                (bottomMenuBinding.fourthIcon as ImageView).setImageResource(iconDrawable)
                bottomMenuBinding.fourthLabel.text = titleResId?.let(fragment::getString)
            } else if (destinationLayout.id == (bottomMenuBinding.fifthLayout as ConstraintLayout).id) {
                (bottomMenuBinding.fifthIcon as ImageView).setImageResource(iconDrawable)
                bottomMenuBinding.fifthLabel.text = titleResId?.let(fragment::getString)
            }
        }
    }
}
