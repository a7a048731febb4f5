/*
 * Runs the positive action of confirmation dialogs and casts the untyped target to the type its
 * mode expects, so a mismatched target throws ClassCastException. Mode 0 rebuilds a StampEditor
 * from the current session's images and rectangles for FontgenicActivity, and the default mode
 * does the same for FontgenicStillActivity. Both then restore the mode, listener, view binding and
 * buttons. Mode 1 finishes the dialog fragment's activity.
 */
package app.editor

import android.content.DialogInterface
import app.dialog.MessageDialogFragment
import app.editor2.StampEditor
import jp.co.elsadex.fontgenic.FontgenicActivity
import jp.co.elsadex.fontgenic.still.FontgenicStillActivity
import jp.co.elsadex.fontgenic.views.StampEditView
import ui.still.StillActionListener

class DialogClickListener(@JvmField val target: Any, @JvmField val mode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                val target = target as ControlClickListener
                val activity = target.activity
                activity.initFragments()
                // The mode is read before the session is replaced and defaults to 0 when there is
                // no session.
                val mode = activity.editSession?.mode ?: 0
                val settings = activity.editSession?.originalImage
                val image = activity.editSession?.baseImage
                // These !! checks throw NullPointerException when there is no session or one of
                // its values is null; initFragments has already run by then.
                image!!
                val mask = activity.editSession?.bounds
                mask!!
                val bounds = activity.editSession?.cropRect
                bounds!!
                settings!!
                val preset = activity.morphologyEnabled
                activity.editSession = StampEditor(image, mask, bounds, settings, preset)
                activity.editSession?.run {
                    // Restores the mode read above, so the new editor starts in the same mode as
                    // the old one.
                    this.setMode(mode)
                }
                activity.editSession?.changeListener = activity
                // Binds the new editor to the stamp edit view, and the bottom navigation selection
                // then follows the restored mode.
                StampEditView.bindEditor(FontgenicActivity.getStampEditView(activity), activity.editSession!!)
                activity.selectBottomNavItem(activity.editSession?.mode ?: 0)
                activity.updateButtons()
            }
            // Does nothing if the fragment is no longer attached to an activity.
            1 -> (target as MessageDialogFragment).activity?.finish()
            else -> {
                // Does the same rebuild as mode 0, but uses editState, requireStampEditView and
                // updateUndoRedoButtons.
                val target = target as StillActionListener
                val activity = target.activity
                activity.initFragments()
                val mode = activity.editState?.mode ?: 0
                val settings = activity.editState?.originalImage
                val image = activity.editState?.baseImage
                image!!
                val mask = activity.editState?.bounds
                mask!!
                val bounds = activity.editState?.cropRect
                bounds!!
                settings!!
                val preset = activity.morphologyEnabled
                activity.editState = StampEditor(image, mask, bounds, settings, preset)
                activity.editState?.run {
                    this.setMode(mode)
                }
                activity.editState?.changeListener = activity
                StampEditView.bindEditor(FontgenicStillActivity.requireStampEditView(activity), activity.editState!!)
                activity.selectBottomNavItem(activity.editState?.mode ?: 0)
                activity.updateUndoRedoButtons()
            }
        }
    }
}
