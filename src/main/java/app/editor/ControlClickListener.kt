/*
 * Handles taps on the editor controls, with the action picked by the mode given at construction.
 * Mode 0 drops the edit session and restarts the back camera. Mode 1 posts a SeekBarRunnable, and
 * modes 2 and 3 undo and redo. Any other mode asks for confirmation before DialogClickListener
 * rebuilds the session.
 */
package app.editor

import android.view.View
import android.app.AlertDialog
import app.common.SeekBarRunnable
import jp.co.elsadex.fontgenic.FontgenicActivity
import jp.co.elsadex.fontgenic.R

class ControlClickListener(@JvmField val activity: FontgenicActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // Discards the edit session and returns to the camera preview.
                activity.editSession = null
                activity.initFragments()
                // The activity and the preview fragment are both set to the back camera before the
                // camera is closed and reopened.
                activity.frontCamera = false
                activity.cameraPreviewFragment.apply {
                    useFrontCamera = false
                    closeCamera()
                    openCamera()
                }
                activity.stage = 1
                // With mode 1, UiStateUpdater takes its view-switching branch and maps value 1.
                activity.runOnUiThread(UiStateUpdater(activity, 1, 1))
            }

            1 -> {
                activity.runOnUiThread(SeekBarRunnable(this, 3))
            }

            2 -> {
                // Undo button.
                activity.editSession?.undo()
                activity.updateButtons()
            }

            3 -> {
                activity.editSession?.redo()
                activity.updateButtons()
            }

            else -> {
                // Confirmation dialog; the positive button rebuilds the edit session.
                val dialog = AlertDialog.Builder(activity).apply {
                    setTitle(activity.getString(R.string.ui_ai_error))
                    setMessage(activity.getString(R.string.ui_ai_error_description))
                    // This listener becomes the dialog's target, which DialogClickListener mode 0
                    // casts back to reach the activity.
                    setPositiveButton(activity.getString(R.string.positive_dialog_label), DialogClickListener(this@ControlClickListener, 0))
                    setNegativeButton(activity.getString(R.string.ui_cancel), ActivityRunnable.cancelListener)
                }.create()
                dialog.show()
            }
        }
    }
}
