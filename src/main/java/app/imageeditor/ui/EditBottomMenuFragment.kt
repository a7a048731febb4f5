/*
 * Inflates the background and text edit layout and checks that each required view id exists,
 * throwing NullPointerException with the resource name if one is missing. It then wires the four
 * mode buttons and the clear button. Mode button taps go through setEditMode, which toggles:
 * tapping the active mode, or passing NONE, resets everything. Otherwise setEditMode highlights
 * the tapped option and switches textEditOptionsMenu between the scale/rotation seekbars and the
 * colour list. editMode, selectedOption and the menu's panelMode are shared state. optionsBinding
 * must be set before onCreateView runs, or textEditOptionsMenu is never initialised and the mode
 * methods throw.
 */
package app.imageeditor.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import app.jalnetec.ui.UiUtils
import app.dispatch.BackgroundFilterEditor
import compat.ColorCompat
import app.databinding.OptionsBarBinding
import app.databinding.TextEditPanelBinding
import app.listeners.MultiActionClickListener
import app.editor.ui.TextOverlayManager
import com.elsadex.instaxsquarelink.R

class EditBottomMenuFragment : ThrottledFragment() {

    /**
     * Assigned in onCreateView. Any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: BackgroundFilterEditor

    /**
     * Read only once, in onCreateView. If it is null then, no colour/text menu is built.
     */
    var optionsBinding: TextOverlayManager? = null

    /**
     * Set in onAttach. The clear button reports deletions through it.
     */
    var callback: BottomMenuCallback? = null
    /**
     * Initialised only when optionsBinding was non-null during onCreateView. setEditMode and
     * resetEditMode both read it.
     */
    lateinit var textEditOptionsMenu: ColorEditorOwner
    // Renamed setter: setEditMode(EditMode) below is the panel switch.
    @set:JvmName("assignEditMode")
    var editMode: EditMode = EditMode.NONE
    /**
     * The option container that is currently highlighted. resetSelection repaints its children and
     * sets it back to null.
     */
    private var selectedOption: ConstraintLayout? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement BottomMenuCallback. Any other host makes attaching fail
        // with RuntimeException.
        if (context is BottomMenuCallback) {
            callback = context
        } else {
            throw RuntimeException("Activity must implement BottomMenuCallback")
        }
    }

    companion object {

        /**
         * Wraps the action in MultiActionClickListener, then finds which option the button is by
         * comparing its id with each option container's id, and sets that option's icon and label.
         * A null labelResId sets the label text to null; the clear option has no label at all. A
         * button that matches no id gets only the click listener.
         */
        @JvmStatic
        fun bindOptionButton(
            container: OptionsBarBinding,
            fragment: EditBottomMenuFragment,
            button: ViewGroup,
            iconResId: Int,
            labelResId: Int?,
            action: () -> Unit
        ) {

            button.setOnClickListener(MultiActionClickListener(fragment, action, 3))

            when (button.id) {
                container.bgColorOption.getId() -> {
                    (container.bgColorIcon as ImageView).setImageResource(iconResId)
                    container.bgColorLabel.text = labelResId?.let { fragment.getString(it) }
                }

                (container.rotateOption as ConstraintLayout).getId() -> {
                    (container.rotateIcon as ImageView).setImageResource(iconResId)
                    container.rotateLabel.text = labelResId?.let { fragment.getString(it) }
                }

                (container.clearOption as RelativeLayout).getId() -> {
                    (container.clearIcon as ImageView).setImageResource(iconResId)
                }

                (container.textColorOption as ConstraintLayout).getId() -> {
                    (container.textColorIcon as ImageView).setImageResource(iconResId)
                    container.textColorLabel.text = labelResId?.let { fragment.getString(it) }
                }

                (container.textOption as ConstraintLayout).getId() -> {
                    (container.textIcon as ImageView).setImageResource(iconResId)
                    container.textLabel.text = labelResId?.let { fragment.getString(it) }
                }
            }
        }

        @JvmStatic
        fun applyTextColor(option: View?) {
            // Only TextView options are recoloured. Null or any other view is ignored.
            if (option is TextView) {
                option.setTextColor(
                    ColorCompat.getColor(
                        option.context,
                        R.color.swatch_text_secondary
                    )
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false, so container only supplies layout params and the view is not
        // added to it here.
        val view: View = getLayoutInflater()
            .inflate(R.layout.background_filter_editor, container, false)

        val panelView =
            UiUtils.findViewInTree(R.id.placeholder_bg_constraintlayout_inflate, view)

        // Fails fast and names the missing id, rather than failing later with a bare cast error.
        if (panelView == null) {
            throw NullPointerException(
                "Missing required view with ID: " + view.getResources()
                    .getResourceName(R.id.placeholder_bg_constraintlayout_inflate)
            )
        }

        val panelLayout =
            panelView as ConstraintLayout

        // Required children of the text edit panel, checked in layout order
        val ids = intArrayOf(
            2131362106,
            2131362122,
            2131362980,
            2131362981,
            2131363077,
            2131363186,
            2131363187,
            R.id.seekbar_options,
            2131363189,
            2131363190,
            2131363210,
            R.id.editbtn_grp,
            2131363212,
            2131363213,
            2131363229,
            2131363230,
            2131363231,
            2131363232
        )
        // These ids are searched only inside the panel subtree, not the whole view. The first id
        // that is missing throws.
        for (id in ids) {
            if (UiUtils.findViewInTree(id, panelView) == null) {
                throw NullPointerException(
                    "Missing required view with ID: " + panelView.getResources()
                        .getResourceName(id)
                )
            }
        }

        // The panel layout is passed as both arguments.
        val textEditPanel = TextEditPanelBinding(panelLayout, panelLayout)

        val ids2 =
            intArrayOf(
                R.id.option_scroll_view,
                R.id.options_scroll_view,
                R.id.placeholder_bg_linearlayout_options,
                R.id.placeholder_options
            )
        // Unlike the panel ids, these four are searched across the whole inflated view.
        for (id in ids2) {
            if (UiUtils.findViewInTree(id, view) == null) {
                throw NullPointerException(
                    "Missing required view with ID: " + view.getResources()
                        .getResourceName(id)
                )
            }
        }

        val optionsLayout =
            UiUtils.findViewInTree(R.id.placeholder_bg_linearlayout_options, view) as LinearLayout

        val optionsBarView =
            UiUtils.findViewInTree(R.id.placeholder_options, view)

        // This cannot be null here, because the check above already threw if placeholder_options
        // was absent.
        val optionsBar = OptionsBarBinding.bind(optionsBarView!!)

        // The layout root must be a ConstraintLayout, or this cast throws.
        val rootLayout = view as ConstraintLayout
        this.binding = BackgroundFilterEditor(
            rootLayout,
            textEditPanel,
            optionsLayout,
            optionsBar
        )

        val bgColorOption = optionsBar.bgColorOption
        val rotateOption = optionsBar.rotateOption as ConstraintLayout
        val textColorOption = optionsBar.textColorOption as ConstraintLayout
        val textOption = optionsBar.textOption as ConstraintLayout
        val options = arrayOf<View>(
            bgColorOption,
            rotateOption,
            textColorOption,
            textOption
        )
        // Exactly four entries, indices 0 to 3. The clear button is not in the array, so it gets
        // no touch animation.
        for (i in 0..3) {
            options[i].setOnTouchListener(ScaleAnimationListener(0.3f, 0))
        }

        // Each mode button calls setEditMode. Tapping the already active button turns its mode off
        // again, because setEditMode resets when the mode is unchanged.
        bindOptionButton(optionsBar, this, bgColorOption, R.drawable.ic_bgcolor, R.string.text_bg_color) {
            setEditMode(EditMode.BG_COLOR)
        }

        bindOptionButton(optionsBar, this, rotateOption, R.drawable.ic_rotate, R.string.rotate_scale) {
            setEditMode(EditMode.CHANGE_SCALE_POS_MODE)
        }

        bindOptionButton(
            optionsBar,
            this,
            optionsBar.clearOption as RelativeLayout,
            R.drawable.ic_clear,
            null
        ) {
            // Clear does not change the edit mode. It only tells the host to delete the image.
            callback?.onDeleteImage()
        }

        bindOptionButton(optionsBar, this, textColorOption, R.drawable.ic_color, R.string.draw_color) {
            setEditMode(EditMode.TEXT_COLOR)
        }

        bindOptionButton(optionsBar, this, textOption, R.drawable.ic_text_icon, R.string.img_edit_text) {
            setEditMode(EditMode.TEXT_ONLY)
        }

        // The menu's close lambda calls setEditMode(NONE), so closing the panel from inside the
        // menu goes through the same reset as a second tap.
        optionsBinding?.let { opts ->
            textEditOptionsMenu = ColorEditorOwner(
                context!!,
                opts,
                (binding.textEditPanel as TextEditPanelBinding).root,
                binding.optionsLayout as LinearLayout
            ) { setEditMode(EditMode.NONE) }
        }

        return binding.root as ConstraintLayout
    }

    /**
     * Toggle rule, for example: with editMode TEXT_COLOR, passing TEXT_COLOR resets to NONE.
     * Passing BG_COLOR switches to BG_COLOR and clears the TEXT_COLOR highlight first.
     */
    fun setEditMode(mode: EditMode) {
        if (editMode == mode || mode == EditMode.NONE) {
            resetEditMode()
            return
        }

        editMode = mode
        // Must run before the new icon is set, because resetSelection restores all four icons to
        // their unselected drawables and would overwrite the new highlight.
        resetSelection()

        val b = binding.optionsBar as OptionsBarBinding
        // Modes without a button, such as CHANGE_COLOR_MODE, fall to else and leave selectedOption
        // null.
        when (editMode) {
            EditMode.BG_COLOR -> {
                (b.bgColorIcon as ImageView).setImageResource(R.drawable.ic_bgcolor_select)
                applyTextColor(b.bgColorLabel)
                selectedOption = b.bgColorOption
            }

            EditMode.TEXT_COLOR -> {
                (b.textColorIcon as ImageView).setImageResource(R.drawable.ic_color_selected)
                applyTextColor(b.textColorLabel)
                selectedOption = b.textColorOption as ConstraintLayout
            }

            EditMode.TEXT_ONLY -> {
                (b.textIcon as ImageView).setImageResource(R.drawable.ic_text_icon_selected)
                applyTextColor(b.textLabel)
                selectedOption = b.textOption as ConstraintLayout
            }

            EditMode.CHANGE_SCALE_POS_MODE -> {
                (b.rotateIcon as ImageView).setImageResource(R.drawable.ic_rotate_selected)
                applyTextColor(b.rotateLabel)
                selectedOption = b.rotateOption as ConstraintLayout
            }

            else -> {}
        }

        // prev is read before panelMode is updated, so the transition code below can compare the
        // old mode with the new one.
        val e = textEditOptionsMenu
        val prev = e.panelMode
        e.panelMode = editMode

        val textEditor = e.textEditor
        val isDarkMode = textEditor.isDarkMode

        // The panel is left unchanged only when the editor is in dark mode and the new mode is
        // CHANGE_SCALE_POS_MODE. panelMode has already been updated either way.
        if (!isDarkMode || e.panelMode != EditMode.CHANGE_SCALE_POS_MODE) {

            val seekbars = e.seekbarsPanel
            val recycler = e.colorRecycler
            val newMode = e.panelMode

            // Scale/position mode swaps the colour list for the seekbar panel. The 14dp top
            // padding is converted with the system display metrics, so a density of 3.0 gives
            // 42px.
            if (newMode == EditMode.CHANGE_SCALE_POS_MODE) {
                recycler.visibility = View.GONE
                val root = seekbars.root
                val editButtons = root.findViewById<Group>(R.id.editbtn_grp)
                val seekbarOptions = root.findViewById<Group>(R.id.seekbar_options)
                root.visibility = View.VISIBLE
                root.setPadding(
                    0,
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 14f,
                        Resources.getSystem().displayMetrics
                    ).toInt(), 0, 0
                )

                editButtons.visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the seekbar group's space in the layout while
                // the edit buttons are shown.
                seekbarOptions.visibility =
                    View.INVISIBLE

                seekbars.applyButton.visibility = View.VISIBLE
                seekbars.cancelButton.visibility = View.VISIBLE
                // Rotation and scale are read from the view before the listener is installed, so
                // the seekbars start at the current values.
                seekbars.syncRotationFromView()
                seekbars.syncScaleFromView()
                seekbars.editorState.seekBar.changeListener =
                    CircularSeekBarListener(seekbars, 5)
                seekbarOptions.requestLayout()
            } else {
                // Every other mode shows the colour list, hides the seekbars, and refreshes the
                // adapter so the list matches the new mode.
                recycler.visibility = View.VISIBLE
                seekbars.root.visibility = View.GONE
                seekbars.applyButton.visibility =
                    View.INVISIBLE
                seekbars.cancelButton.visibility =
                    View.INVISIBLE
                e.refreshAdapter()
            }

            // prev NONE means the panel is opening fresh. Otherwise the user is switching modes,
            // and leaving CHANGE_COLOR_MODE first resets the tab, hides the text panel and empties
            // the magnifier and content layer. The only difference in the showTextPanel flag is
            // true on a fresh open and false on a switch.
            if (prev == EditMode.NONE) {
                if (e.panelMode == EditMode.CHANGE_COLOR_MODE) {
                    e.showTextPanel(true)
                }
                ColorEditorOwner.moveContainerUp(e)
            } else {
                if (prev == EditMode.CHANGE_COLOR_MODE) {
                    e.colorTab = ColorKind.COLOR_LIST

                    e.hideTextPanel()

                    val magnifier = textEditor.magnifierView
                    // The magnifier may be absent, and then this step is skipped.
                    magnifier?.removeAllViews()

                    textEditor.contentLayer.removeAllViews()
                }
                ColorEditorOwner.moveContainerUp(e)
                if (e.panelMode == EditMode.CHANGE_COLOR_MODE) {
                    e.showTextPanel(false)
                }
            }
        }
    }

    /**
     * Returns early when nothing is selected, which also skips restoring the icons below.
     */
    fun resetSelection() {
        val view = selectedOption ?: return

        for (i in 0..<view.childCount) {
            val child = view.getChildAt(i)
                ?: throw IndexOutOfBoundsException()

            when (child) {
                is ImageView -> child.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
                is TextView -> child.setTextColor(Color.BLACK)
            }
        }

        (binding.optionsBar as OptionsBarBinding).let {
            (it.bgColorIcon as ImageView).setImageResource(R.drawable.ic_bgcolor)
            (it.textColorIcon as ImageView).setImageResource(R.drawable.ic_color)
            (it.textIcon as ImageView).setImageResource(R.drawable.ic_text_icon)
            (it.rotateIcon as ImageView).setImageResource(R.drawable.ic_rotate)
        }

        // Cleared last, so setEditMode can assign the new selection right after this call.
        selectedOption = null
    }

    /**
     * Hides the panel only if it was open. It always resets the colour target to text and the tab
     * to the colour list, then clears the highlight.
     */
    fun resetEditMode() {
        editMode = EditMode.NONE
        val m = textEditOptionsMenu
        val panelOpen = m.panelMode != EditMode.NONE
        if (panelOpen) {
            ColorEditorOwner.hidePanel(m)
        }

        m.colorTarget = ColorKind.TEXT_COLOR

        m.colorTab = ColorKind.COLOR_LIST

        resetSelection()
    }
}
