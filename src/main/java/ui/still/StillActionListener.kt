/*
 * Handles a click on one of FontgenicStillActivity's buttons, with kind choosing the action. Kind
 * 0 starts a fresh edit session, kind 1 posts a J_2 to the UI thread, kinds 2 and 3 undo and redo,
 * and any other kind asks for confirmation before a reset.
 */
package ui.still

import android.view.View
import app.editor.DialogClickListener
import h.J_2
import androidx.appcompat.app.AlertDialog
import app.imageeditor.ui.CancelClickListener
import jp.co.elsadex.fontgenic.R
import jp.co.elsadex.fontgenic.still.FontgenicStillActivity

class StillActionListener(
    val activity: FontgenicStillActivity,
    val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {

        when (kind) {
            0 -> {
                // Cleared before initFragments so the new panels see no edit state, then the mode
                // switches to 1.
                activity.editState = null
                activity.initFragments()
                activity.setMode(1)
            }

            1 -> {
                activity.runOnUiThread(J_2(this, 6))
            }

            // undo
            2 -> {
                // When editState is null, the undo is skipped, but the buttons are still
                // refreshed.
                activity.editState?.undo()
                activity.updateUndoRedoButtons()
            }

            // redo
            3 -> {
                activity.editState?.redo()
                activity.updateUndoRedoButtons()
            }

            // reset
            else -> {
                // Any kind other than 0–3 lands here. Nothing is reset until the positive button
                // is chosen.
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(activity.getString(R.string.label_reset))
                builder.setMessage(activity.getString(R.string.message_reset_all))
                // The positive button passes this listener on with kind 2. The negative button
                // only cancels.
                builder.setPositiveButton(activity.getString(R.string.button_reset), DialogClickListener(this, 2))
                builder.setNegativeButton(activity.getString(R.string.button_no), CancelClickListener(23))
                val alertDialog = builder.create()
                alertDialog.show()
            }
        }
    }
}
