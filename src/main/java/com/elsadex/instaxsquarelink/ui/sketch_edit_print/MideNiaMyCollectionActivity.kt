/*
 * Shows saved icons, built-in emoji and three sticker packs in one grid, and hands a picked item
 * back to the caller or opens the next screen. onCreate builds the views, reads the sticker pack
 * list from an asset JSON into stickerPacks and shows one category. showCategory swaps the grid's
 * adapter and layout for the chosen tab. Taps reach pickFontgenicIcon or onFilesSaved and end in
 * deliverResult, which acts once until onResume clears resultDelivered. The header's top button
 * opens a slide-up category menu or, in selection mode, confirms deleting the checked icons.
 */
package com.elsadex.instaxsquarelink.ui.sketch_edit_print

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.emoji.widget.EmojiAppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elsadex.instaxsquarelink.R
import ui.sketch.adapters.IconAdapter
import ui.sketch.adapters.SketchThumbAdapter
import ui.sketch.adapters.TextItemAdapter
import app.animation.AnimationHelper
import partbinding.IncludedViewBinding as DividerBinding
import bindings.HeaderBinding
import app.device.connection.TypedHolder
import app.crop.DispatchAction
import databinding.SketchEditMyCollectionBinding
import app.jalnetec.state.DialogUtils
import emojiprocessing.ColorResultStore
import app.db.entity.FgIconEntity
import glyph.FontGlyphs
import app.imageeditor.ui.ActionCallbackDispatcher
import app.imageeditor.ui.CancelClickListener
import app.imageeditor.ui.PrintSuccessHandler
import navigation.NavigationConfiguration
import navigation.DeleteNavigation
import fennerio.DispatchCallback
import fennerio.TaggedResult
import app.adapter.SectionAdapter
import recycler.SpacingDecoration
import app.settings.AppHelper
import app.midenia.BaseActivity
import app.adapter.GridSpacingItemDecoration as GridSpacingDecoration
import midenia.MenuClickListener
import app.midenia.MyCollectionDeleteTask
import app.midenia.PrintRequest
import midenia.SlideAnimationListener
import app.midenia.StickerCollection
import app.midenia.WideFontgenicLauncher
import app.jalnetec.util.WeldevikUtils
import views.ViewLookup
import org.json.JSONArray

class MideNiaMyCollectionActivity : BaseActivity() {

    /**
     * Filled by onCreate in JSON order. showEmojiGrid reads index 0 and showStickerPack reads its
     * PrintRequest's index, so those lookups rely on the file's entry order. If the asset failed
     * to load or parse, the list is short or empty and those lookups throw.
     */
    val stickerPacks = ArrayList<StickerCollection>()

    lateinit var binding: SketchEditMyCollectionBinding
    /**
     * topClick opens the menu only while this is false; animateCategoryPanel sets it.
     */
    var categoryPanelShown = false
    /**
     * Read from the launching intent in onCreate. ICON_PICK makes deliverResult return a
     * NavigationConfiguration, and DELETE makes onResume enter selection mode.
     */
    lateinit var navigationType: DeleteNavigation
    /**
     * Makes deliverResult act at most once; onResume clears it so that coming back to this screen
     * allows a new pick.
     */
    var resultDelivered = false
    lateinit var iconsAdapter: IconAdapter
    /**
     * Taken from the launching intent. When true, the launch theme is kept, the category tabs stay
     * visible, emoji show first and picks return as plain intent extras.
     */
    var iconSelectionForEditor = false
    /**
     * While true, the top button deletes the checked icons and the back button leaves selection
     * mode instead of the screen.
     */
    var selectionMode = false
    var stickerModeActive = false
    /**
     * Replaced by each showIconsGrid call. pickFontgenicIcon indexes into it, so tapped positions
     * must come from the adapter built on this same list.
     */
    var iconList: ArrayList<FgIconEntity> = ArrayList()
    /**
     * Tab controller created in onCreate. animateCategoryPanel reads its index and shows the
     * delete option only while tab 4, the saved icons, is current.
     */
    lateinit var categoryAdapter: TaggedResult
    var emojiTextView: EmojiAppCompatTextView? = null

    /** The hidden text view a picked emoji is drawn from. */
    val titleText: EmojiAppCompatTextView? get() = emojiTextView

    /** A saved icon of the grid was tapped (outside selection mode). */
    fun onIconSelected(index: Int) = pickFontgenicIcon(index)

    /** A sticker's edit and print files are ready: the sticker is handed out like any item. */
    fun onFilesSaved(path: String, type: PrintRequest, printPath: String, gaIconIndex: Int) =
        deliverResult(path, type, printPath, gaIconIndex)

    /** Binds the large emoji cell: its text view shows the emoji. */
    fun bindLargeEmoji(view: View, item: Any?) {
        // The item is cast to CharSequence, so a non-text item throws ClassCastException, and a
        // null item leaves the text empty.
        view.findViewById<TextView>(R.id.text_view)?.text = item as CharSequence?
    }

    companion object {
        /**
         * Shared by every instance. While true, topClickOrDefer passes the base topClick through
         * runDeferred instead of calling it; onDestroy clears it.
         */
        @JvmField
        var topClickDeferred = false

        @JvmField
        var sessionCounter = 0

        /** Runs the base topClick, deferred through the base activity while [topClickDeferred] is set. */
        @JvmStatic
        fun topClickOrDefer(activity: MideNiaMyCollectionActivity, view: View) {
            if (topClickDeferred) activity.runDeferred(DispatchAction(activity, view, 7))
            else activity.superTopClick(view)
        }

        @JvmStatic
        fun topClickFromLambda(activity: MideNiaMyCollectionActivity, view: View) = activity.superTopClick(view)

        /** Turns a hex code point into its emoji, or null when no font can draw it. */
        @JvmStatic
        fun hexToEmoji(hex: String): String? {
            // Example: "1F60D" parses to 128525, which is above 0xFFFF, so toChars yields a
            // surrogate pair. The string is kept only if the color store or the default Paint's
            // font has a glyph for it; otherwise null is returned.
            return try {
                val codePoint = Integer.parseInt(hex, 16)
                val emoji = String(Character.toChars(codePoint))
                val canRender = ColorResultStore.instance().containsEmoji(emoji) ||
                    FontGlyphs.hasGlyph(Paint(), emoji)
                if (!canRender) null else emoji
            } catch (e: Exception) {
                // A bad hex string or an invalid code point is reported and gives a fixed fallback
                // emoji instead of null, so the caller still gets an item.
                e.printStackTrace()
                WeldevikUtils.reportError(2135, "error converting the emoji string $hex. ${e.message}")
                String(Character.toChars(0x1F600))
            }
        }
    }

    /** Lets the companion reach the base class topClick. */
    private fun superTopClick(view: View) = super.topClick(view)

    /**
     * Slides the menu panel up or down. When hiding, only the overlay is hidden here, so the panel
     * stays visible while the slide-down plays.
     */
    fun animateCategoryPanel(show: Boolean) {
        categoryPanelShown = true
        if (categoryAdapter.index == 4) binding.deleteOption.visibility = android.view.View.VISIBLE
        else binding.deleteOption.visibility = android.view.View.INVISIBLE

        val anim = AnimationUtils.loadAnimation(this, if (show) R.anim.slide_up else R.anim.slide_down)
        binding.menuPanel.startAnimation(anim)
        if (show) {
            binding.menuPanel.visibility = android.view.View.VISIBLE
            binding.menuOverlay.visibility = android.view.View.VISIBLE
        } else {
            binding.menuOverlay.visibility = android.view.View.INVISIBLE
        }
        anim.setAnimationListener(SlideAnimationListener(this))
    }

    /**
     * iconsAdapter must already exist, which means showIconsGrid has run. Swaps the header icons
     * to cancel and delete, turns on multi-select and slides the menu down.
     */
    fun enterSelectionMode() {
        selectionMode = true
        (binding.header.topIcon as ImageView).setImageResource(R.drawable.svg_midenia_round_cancel)
        (binding.header.backIcon as ImageView).setImageResource(R.drawable.svg_midenia_delete)
        iconsAdapter.multiSelect = true
        animateCategoryPanel(false)
    }

    /**
     * Clears and redraws the checked positions before multi-select is turned off, so no checkmarks
     * stay on screen. selectedPositions must not be null here.
     */
    fun exitSelectionMode() {
        selectionMode = false
        stickerModeActive = false
        iconsAdapter.selectedPositions!!.clear()
        iconsAdapter.notifyDataSetChanged()
        iconsAdapter.multiSelect = false
        (binding.header.topIcon as ImageView).setImageResource(R.drawable.svg_midenia_circle_delete)
        (binding.header.backIcon as ImageView).setImageResource(R.drawable.svg_midenia_back)
    }

    /**
     * Reloads the icons from the pool on each call, so calling it again shows the list after any
     * deletes. An empty list shows the empty-state layout over a three-column grid.
     */
    fun showIconsGrid() {
        val pool = AppHelper.getPoolInstance()
        iconList = pool.getFgIcons()
        if (iconList.isEmpty()) binding.fgIconEmptyLayout.visibility = android.view.View.VISIBLE
        else binding.fgIconEmptyLayout.visibility = android.view.View.INVISIBLE

        val layoutManager = GridLayoutManager(this, 3)
        binding.itemRecyclerView.layoutManager = layoutManager
        val spacing = resources.getDimensionPixelSize(R.dimen.sketch_edit_icon_grid_top)
        // Removes every old decoration first, so repeated calls do not stack spacing on the grid.
        while (binding.itemRecyclerView.itemDecorationCount > 0) binding.itemRecyclerView.removeItemDecorationAt(0)
        binding.itemRecyclerView.addItemDecoration(GridSpacingDecoration(spacing, spacing))
        iconsAdapter = IconAdapter(iconList, this, this)
        binding.itemRecyclerView.adapter = iconsAdapter
    }

    /**
     * The index follows the tab order in labelFrames: 0 is emoji, 1 to 3 are sticker packs and 4
     * is saved icons. Any other value leaves the grid as it is but still hides the empty layout.
     */
    fun showCategory(index: Int) {
        binding.fgIconEmptyLayout.visibility = android.view.View.INVISIBLE
        when (index) {
            0 -> showEmojiGrid()
            1 -> showStickerPack(PrintRequest.STICKER_PACK_1)
            2 -> showStickerPack(PrintRequest.STICKER_PACK_2)
            3 -> showStickerPack(PrintRequest.STICKER_PACK_3)
            4 -> showIconsGrid()
        }
    }

    /**
     * tappedIndex must be valid in iconList. A null path is reported and nothing is delivered, so
     * resultDelivered stays false and another tap can still pick.
     */
    fun pickFontgenicIcon(tappedIndex: Int) {
        val iconPath = iconList[tappedIndex].iconPath
        if (iconPath == null) {
            WeldevikUtils.reportError(2136, "Fontgenic icon path null error.")
        } else {
            deliverResult(iconPath, PrintRequest.FONTGENIC, null, null)
        }
    }

    /**
     * Chooses the first matching case. In editor selection the result is returned as extras. For
     * ICON_PICK a NavigationConfiguration with the path and the current icon count is returned.
     * Otherwise the next screen opens through WideFontgenicLauncher.
     */
    fun deliverResult(iconPath: String, type: PrintRequest, printPath: String?, gaIconIndex: Int?) {
        if (resultDelivered) return
        resultDelivered = true
        when {
            iconSelectionForEditor -> {
                val resultIntent = Intent()
                setResult(Activity.RESULT_OK, resultIntent)
                resultIntent.putExtra("intent_data_fg_icon_path", iconPath)
                resultIntent.putExtra("intent_data_icon_type", type.index)
                // These two extras are added only when present. pickFontgenicIcon passes nulls for
                // both, so a receiver must handle their absence.
                if (gaIconIndex != null) resultIntent.putExtra("intent_data_sticker_ga_index", gaIconIndex)
                if (printPath != null) resultIntent.putExtra("intent_data_sticker_print_path", printPath)
                finish()
            }
            navigationType == DeleteNavigation.ICON_PICK -> {
                val resultIntent = Intent()
                setResult(Activity.RESULT_OK, resultIntent)
                val navConfig = NavigationConfiguration()
                navConfig.iconPath = iconPath
                val pool = AppHelper.getPoolInstance()
                navConfig.fgIconCount = pool.getFgIconCount()
                resultIntent.putExtra("navigationConfiguration", navConfig)
                finish()
            }
            else -> {
                // Embedded content is allowed only for saved Fontgenic icons, not for emoji or
                // sticker items.
                val allowEmbedded = type == PrintRequest.FONTGENIC
                val launcher = WideFontgenicLauncher(this, iconPath, allowEmbedded)
                AnimationHelper.startWithTransition(this, launcher)
            }
        }
    }

    /**
     * Removes the decorations from last to first, then adds one spacing decoration sized for cols.
     * The emoji grid uses 6 columns and the sticker packs use 3.
     */
    fun setGridColumns(cols: Int) {
        val layoutManager = GridLayoutManager(this, cols)
        binding.itemRecyclerView.layoutManager = layoutManager
        if (binding.itemRecyclerView.itemDecorationCount > 0) {
            for (i in binding.itemRecyclerView.itemDecorationCount - 1 downTo 0) {
                binding.itemRecyclerView.removeItemDecorationAt(i)
            }
        }
        val decoration = SpacingDecoration(0, cols, 0, true)
        binding.itemRecyclerView.addItemDecoration(decoration)
    }

    /**
     * Uses the first parsed pack, whose items were converted to emoji strings in onCreate, shown
     * six per row.
     */
    fun showEmojiGrid() {
        val pack = stickerPacks[0]
        setGridColumns(6)
        val dispatch = DispatchCallback(this, 1)
        val adapter = TextItemAdapter(this, pack.emojiOrIconList, dispatch)
        binding.itemRecyclerView.adapter = adapter
    }

    /**
     * In selection mode, back only leaves that mode; otherwise it leaves the screen.
     */
    override fun backClick(view: View) {
        if (selectionMode) exitSelectionMode()
        else onBackPressed()
    }

    /**
     * The pack is picked by request.index, so STICKER_PACK_1 to 3 must match the JSON entry
     * positions. Missing part paths are passed on as empty strings.
     */
    fun showStickerPack(request: PrintRequest) {
        val pack = stickerPacks[request.index]
        setGridColumns(3)
        val editPartsPath = pack.editPartsPath ?: ""
        val printPartsPath = pack.printPartsPath ?: ""
        val printSuccess = PrintSuccessHandler(this, request, 2)
        val adapter = SketchThumbAdapter(this, pack.emojiOrIconList, editPartsPath, printPartsPath, printSuccess)
        binding.itemRecyclerView.adapter = adapter
    }

    override fun onDestroy() {
        // Clears the shared static flag so the next instance does not start out deferring
        // topClick.
        topClickDeferred = false
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Allows a new pick after returning from a screen that deliverResult launched.
        resultDelivered = false
        if (navigationType == DeleteNavigation.DELETE) enterSelectionMode()
    }

    /**
     * In selection mode, checked icons lead to a confirm dialog, for example "3" checked gives the
     * plural message for 3, while none checked gives an alert. Outside selection mode, it opens
     * the category menu if not already shown.
     */
    override fun topClick(view: View) {
        if (selectionMode) {
            val checked = iconsAdapter.getCheckedPositions()
            // The count is passed twice: once to choose the plural form and once as the format
            // argument.
            val msg = resources.getQuantityString(R.plurals.deleteCollectionConfirm, checked.size, checked.size)
            if (checked.isNotEmpty()) {
                DialogUtils.showConfirmDialog(
                    this, msg,
                    getString(R.string.delete),
                    false,
                    getString(R.string.delete_confirm),
                    getString(R.string.cancel),
                    MyCollectionDeleteTask(this, 0),
                    MyCollectionDeleteTask(this, 1)
                )
            } else {
                val title = getString(R.string.delete_collection_disabled)
                val body = getString(R.string.delete_no_selection)
                DialogUtils.showAlertDialog(this, title, body, null, CancelClickListener(6), 24).show()
            }
        } else if (!categoryPanelShown) {
            animateCategoryPanel(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before anything else because it decides both the theme and the starting tab.
        // setTheme runs before the layout is inflated so the new views use it.
        iconSelectionForEditor = intent.getBooleanExtra("icon_selection_for_editor", false)
        if (!iconSelectionForEditor) setTheme(R.style.Theme_AppBase)
        // Inflated without a parent. Each child is then looked up by id and cast, so a missing or
        // wrongly typed view fails here, before setContentView.
        val rootView = layoutInflater.inflate(2131558461, null, false)

        // Looks up a child the layout requires, failing with its resource name when it is absent
        fun requireChild(id: Int): View = ViewLookup.findChildView(id, rootView)
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))

        val emojiTab = requireChild(2131362040) as FrameLayout
        val fgIconTab = requireChild(2131362041) as FrameLayout
        val stickerPack1Tab = requireChild(2131362042) as FrameLayout
        val stickerPack2Tab = requireChild(2131362043) as FrameLayout
        val stickerPack3Tab = requireChild(2131362044) as FrameLayout
        val deleteOption = requireChild(2131362128) as LinearLayout
        val closeOption = requireChild(2131362129) as LinearLayout
        val emojiLargeList = requireChild(2131362159) as RecyclerView
        val categoryTabBar = requireChild(2131362178) as LinearLayout
        // Lookups whose results are not kept still check that those views exist with the expected
        // type.
        DividerBinding.bind(requireChild(2131362281))
        emojiTextView = requireChild(2131362348) as EmojiAppCompatTextView
        val fgIconEmptyLayout = requireChild(2131362417) as ConstraintLayout
        requireChild(2131362608) as ImageView
        requireChild(2131362614) as ImageView
        val tabDivider = requireChild(2131362633)
        requireChild(2131362688) as Guideline
        val menuPanel = requireChild(2131362700) as LinearLayout
        val rootLayout = rootView as ConstraintLayout
        requireChild(2131362714) as Guideline
        requireChild(2131362716) as Guideline
        requireChild(2131362906) as Guideline
        val itemRecyclerView = requireChild(2131362997) as RecyclerView
        val header = HeaderBinding.bind(requireChild(2131363133))
        requireChild(2131363146) as Guideline
        requireChild(2131363183) as TextView
        requireChild(2131363191) as TextView
        requireChild(2131363220) as TextView
        val menuOverlay = requireChild(2131363264) as ImageView
        binding = SketchEditMyCollectionBinding(
            rootLayout, emojiTab, fgIconTab, stickerPack1Tab, stickerPack2Tab, stickerPack3Tab,
            deleteOption, closeOption, emojiLargeList, categoryTabBar, fgIconEmptyLayout, tabDivider,
            menuPanel, itemRecyclerView, header, menuOverlay
        )

        setContentView(binding.rootLayout)
        // Casting to a non-null type means a missing extra throws here, so every caller must pass
        // deleteNavigation.
        navigationType = intent.getSerializableExtra("deleteNavigation") as DeleteNavigation

        // Defaults to 4, the saved icons tab, when the caller passes no type.
        var selectedType = intent.getIntExtra("intent_data_selected_icon_type", 4)

        (binding.header.topIcon as ImageView).setImageResource(R.drawable.svg_midenia_circle_delete)
        binding.menuPanel.visibility = android.view.View.INVISIBLE

        if (iconSelectionForEditor) {
            setTitleText(R.string.select_icon)
        } else {
            setTitleText(R.string.fg_icons)
        }

        (binding.header.topIcon as ImageView).setImageResource(R.drawable.svg_midenia_circle_delete)
        binding.menuPanel.visibility = android.view.View.INVISIBLE
        binding.menuOverlay.visibility = android.view.View.INVISIBLE

        binding.menuOverlay.setOnClickListener(MenuClickListener(this, 0))
        binding.deleteOption.setOnClickListener(MenuClickListener(this, 1))
        binding.closeOption.setOnClickListener(MenuClickListener(this, 2))

        val labelFrames = arrayListOf(
            binding.emojiTab,
            binding.stickerPack1Tab,
            binding.stickerPack2Tab,
            binding.stickerPack3Tab,
            binding.fgIconTab
        )

        // Outside editor selection the tabs start on saved icons, whatever type was passed.
        var initialTab = if (iconSelectionForEditor) selectedType else 4
        val tabAdapter = ActionCallbackDispatcher(this, 5)
        categoryAdapter = TaggedResult(labelFrames, initialTab, tabAdapter)

        // Reads the whole asset as UTF-8. On failure the error is reported and null is returned,
        // which leaves stickerPacks empty.
        val jsonText: String? = try {
            assets.open("StickerIcons/stickerList.json").bufferedReader(Charsets.UTF_8).use {
                it.readText()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            WeldevikUtils.reportError(2135, "error loading json file StickerIcons/stickerList.json. ${e.message}")
            null
        }
        if (jsonText != null) {
            try {
                val root = JSONArray(jsonText)
                for (i in 0 until root.length()) {
                    val entry = root.getJSONObject(i)
                    val type = entry.getString("type")
                    // Both part paths are optional and stay null when absent; showStickerPack
                    // turns them into empty strings.
                    val editPartsPath = if (entry.has("editPartsPath")) entry.getString("editPartsPath") else null
                    val printPartsPath = if (entry.has("printPartsPath")) entry.getString("printPartsPath") else null
                    val dataArr = entry.getJSONArray("data")
                    val items = ArrayList<String>()
                    for (j in 0 until dataArr.length()) {
                        var element: String? = dataArr.getString(j)
                        // Only "emoji" entries are converted from hex. Items with no drawable
                        // glyph come back null and are skipped, so a pack can have fewer items
                        // than its JSON array.
                        if (type == "emoji") element = hexToEmoji(element!!)
                        if (element != null) items.add(element)
                    }
                    stickerPacks.add(StickerCollection(type, items, editPartsPath, printPartsPath))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                WeldevikUtils.reportError(2135, "error parsing json file StickerIcons/stickerList.json. ${e.message}")
            }
        }

        // Editor selection starts on emoji with the tabs shown; otherwise the tab bar is removed
        // and the saved icons grid is built.
        if (iconSelectionForEditor) {
            showEmojiGrid()
        } else {
            binding.categoryTabBar.visibility = android.view.View.GONE
            binding.tabDivider.visibility = android.view.View.INVISIBLE
            showIconsGrid()
        }

        val layoutManager = LinearLayoutManager(this)
        binding.emojiLargeList.layoutManager = layoutManager

        // A single-item list for the large emoji view.
        val emojiTexts = arrayListOf(String(Character.toChars(0x1F60D)))
        val holderInit = TypedHolder(this, 1)
        emojiLargeAdapter = SectionAdapter(emojiTexts, R.layout.midenia_sticker_larege_item, holderInit)
        binding.emojiLargeList.adapter = emojiLargeAdapter

        // Runs after the grid built just above and replaces it with the selected type's category.
        showCategory(selectedType)
    }

    /**
     * Assigned near the end of onCreate; reading it before then throws.
     */
    lateinit var emojiLargeAdapter: SectionAdapter
}
