/*
 * Receives selection and editing events from the overlay and text editors and routes them into
 * ImageEditorActivity. It confirms view removal through dialogs and moves the activity between
 * image, text and foreground-icon edit modes. It also keeps the toolbar's circular seek bars in
 * step with an icon's size and rotation. Each handler reads the activity's current editMode to
 * decide whether to refresh the open panel or switch modes. All editor state lives in the activity
 * (textEditor, fgIconEditor and the menu fragments), and this class holds only the activity
 * reference.
 */
package app.imageeditor.ui

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.jalnetec.display.PrintMode
import app.jalnetec.state.DialogUtils
import app.editor.ui.EditorListener
import app.overlay.IconItem
import app.overlay.IconLayoutManager
import app.overlay.SelectionCallback
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.customviews.CircularSeekBar
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

class ImageEditorCallbacks(val activity: ImageEditorActivity) : SelectionCallback, EditorListener {
    /** The print steps reach the editor under this name. */
    val ctx: ImageEditorActivity get() = activity

    override fun onValueChanged(view: View, textColor: Int, fontFamily: String) {
    }

    override fun onViewSelected(selectedView: View) {
        val context = activity
        val title = context.getString(R.string.dialog_img_remove_title)
        val message = context.getString(R.string.dialog_img_remove_msg)
        // The dialog cannot be cancelled by back press or outside touch, and ViewRemovalAction
        // receives the selected view itself.
        DialogUtils.createConfirmDialog(
            activity = context,
            title = title,
            message = message,
            positiveText = context.getString(R.string.ok_button_label),
            positiveAction = ViewRemovalAction(context, selectedView, 1),
            negativeAction = CancelClickListener(15),
            isCancelable = false,
        ).show()
    }

    override fun onViewDeselected(currentView: View) {
        // During network printing these events are ignored, leaving selection and mode unchanged.
        if (activity.printType == PrintMode.NETWORK_PRINT) {
            return
        }
        val mode = activity.editMode
        // In foreground-icon mode a tapped text view that is not yet selected becomes selected and
        // the activity switches to text edit mode.
        if (mode == EditModeKind.FG_ICON_EDIT_MODE) {
            if (!activity.textEditor.isSelected(currentView)) {
                activity.textEditor.select(currentView)
                activity.enterTextEditMode()
            }
            return
        }
        // Already in text edit mode, the handler selects the new view and then resyncs whichever
        // option panel is open; a view that is already selected gets no resync.
        if (mode == EditModeKind.TEXT_EDIT_MODE) {
            if (activity.textEditor.isSelected(currentView)) {
                return
            }
            activity.textEditor.select(currentView)
            val menu = activity.textEditMenuFragment.textEditOptionsMenu
            val panelMode = menu.panelMode
            val controls = menu.controls
            if (panelMode == ChangeModeType.CHANGE_SCALE_POS_MODE) {
                controls.syncPositionSeekBars()
                controls.syncScaleSeekBar()
            } else if (panelMode == ChangeModeType.CHANGE_COLOR_MODE) {
                val colorTab = menu.colorTab
                if (colorTab == ColorTargetType.COLOR_LIST) {
                    menu.refreshOptionList()
                } else if (colorTab == ColorTargetType.HSBA_COLOR) {
                    controls.syncColorSeekbars()
                }
            } else if (panelMode == ChangeModeType.CHANGE_FONT_MODE) {
                menu.refreshOptionList()
            } else if (panelMode == ChangeModeType.CHANGE_ALIGN_MODE) {
                menu.refreshOptionList()
            }
            return
        }
        // In any other mode an unselected text view is selected and text edit mode is entered.
        if (activity.textEditor.isSelected(currentView)) {
            return
        }
        activity.textEditor.select(currentView)
        activity.enterTextEditMode()
    }

    /**
     * Unlike onViewSelected, the OK action here is ImageEditorTask with kind 8, and deletedView is
     * not passed to it.
     */
    override fun showConfirmDialog(deletedView: View) {
        val context = activity
        DialogUtils.createConfirmDialog(
            activity = context,
            title = context.getString(R.string.dialog_img_remove_title),
            message = context.getString(R.string.dialog_img_remove_msg),
            positiveText = context.getString(R.string.ok_button_label),
            positiveAction = ImageEditorTask(context, 8),
            negativeAction = CancelClickListener(15),
            isCancelable = false,
        ).show()
    }

    override fun onEditorDismissed() {
        activity.enterImageEditMode()
    }

    override fun onDismiss() {
        activity.enterImageEditMode()
    }

    override fun onFgIconSelected(iconContainer: IconItem) {
        val currentMode = activity.editMode
        val rootLayout: View = iconContainer.view
        // In icon mode a different icon replaces the current one. The old one is deselected first,
        // touch handlers are bound only if the iconContainer frame is found, and the toolbar is
        // updated for the new icon. Choosing the current icon again does nothing.
        if (currentMode == EditModeKind.FG_ICON_EDIT_MODE) {
            val editor = activity.fgIconEditor
            if (editor.selectedItem != iconContainer) {
                activity.fgIconEditor.deselect()
                activity.fgIconEditor.selectedItem = iconContainer
                val frameparams = rootLayout.findViewById<FrameLayout>(R.id.iconContainer)
                if (frameparams != null) {
                    this.activity.fgIconEditor.bindTouchHandlers(rootLayout, frameparams, iconContainer)
                    IconItem.applySelection(rootLayout, true)
                }
                activity.fgIconEditToolbarFragment.updateForIcon(iconContainer)
                return
            }
            return
        } else {
            // Outside icon mode there is no deselect call: a new icon is selected and
            // enterFgIconEditMode switches modes, while the already selected icon changes nothing.
            val editor = activity.fgIconEditor

            if (editor.selectedItem != iconContainer) {
                activity.fgIconEditor.selectedItem = iconContainer
                val frameparams = rootLayout.findViewById<FrameLayout>(R.id.iconContainer)
                if (frameparams != null) {
                    this.activity.fgIconEditor.bindTouchHandlers(rootLayout, frameparams, iconContainer)
                    IconItem.applySelection(rootLayout, true)
                }
                activity.enterFgIconEditMode(iconContainer)
            }
        }
    }

    override fun updateSeekBarFromWidth(root: View) {
        val fragment = activity.fgIconEditToolbarFragment
        val iconContainer = root.findViewById<FrameLayout?>(R.id.iconContainer)
        if (iconContainer != null) {
            try {
                val currentWidth = iconContainer.layoutParams.width
                // 4dp padding on each side of the icon frame
                val paddingPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4.0f,
                    Resources.getSystem().displayMetrics,
                ).toInt() * 2
                val minSize = IconLayoutManager.minSizePx
                // Padding is rounded to whole pixels before doubling. Example with 4dp = 8px,
                // width 300, minSizePx 100 and maxSizePx 500: 300 - (16 + 100) = 184, and 184 /
                // 400 * 100 = 46. A width at or below padding plus minimum yields 0.01 * 100 = 1.
                val valueWidth = currentWidth - (paddingPx + minSize)
                val percent =
                    (if (valueWidth > 0) {
                        valueWidth.toFloat() / (IconLayoutManager.maxSizePx - minSize).toFloat()
                    } else {
                        0.01f
                    } * 100f).toInt()
                val toolbarView = fragment.editOptionsMenu
                // Progress is set only when percent lies between 0 and the seek bar's max;
                // otherwise the bar keeps its value. Any exception is printed and swallowed.
                if (percent >= 0) {
                    val seekBar = (toolbarView.view as ViewGroup)
                        .findViewById<CircularSeekBar>(2131362935)
                    if (percent <= seekBar.max) {
                        seekBar.progress = percent
                        return
                    }
                }
                return
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
        }
    }

    override fun syncRotationSeekBar(root: View) {
        val rotationFragment = activity.fgIconEditToolbarFragment
        // The container must exist here, because !! throws NullPointerException otherwise.
        val container = root.findViewById<FrameLayout?>(R.id.iconContainer)!!
        // Rotation maps linearly with 50 at 0 degrees: 90 gives 75, -180 gives 0 and 180 gives
        // 100. Results outside 0 to max leave the bar unchanged.
        val percent = (container.rotation / 3.6f + 50).toInt()
        val toolbarView = rotationFragment.editOptionsMenu
        if (percent >= 0) {
            val seekBar = (toolbarView.view as ViewGroup)
                .findViewById<CircularSeekBar>(2131362919)
            if (percent <= seekBar.max) {
                seekBar.progress = percent
            }
        }
    }

    override fun onTextEdited(view: View, currentText: String) {
        val textEditMenu = activity.textEditMenuFragment
        // Any open option panel is closed and its selection cleared before the text input dialog
        // is shown.
        if (textEditMenu.editMode != ChangeModeType.NONE) {
            textEditMenu.editMode = ChangeModeType.NONE
            textEditMenu.resetSelection()
            val panel = textEditMenu.textEditOptionsMenu
            TextEditPanel.hidePanel(panel)
        }
        ImageEditorNavigator.showTextInputDialog(
            activity,
            currentText,
            false,
            TextEditDialogCallback(activity, view, 1),
        )
    }
}
