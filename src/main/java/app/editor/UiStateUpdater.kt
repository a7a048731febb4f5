/*
 * Is posted through runOnUiThread and applies one UI change. Mode 0 sets the crop view's center
 * color to value. Any other mode maps value through StateMapper.ordinalOf: ordinal 1 shows the
 * stamp editor controls, 0 restores the camera preview, and any other ordinal changes nothing.
 */
package app.editor

import android.view.View
import app.ar.tools.StateMapper
import compat.ColorCompat
import jp.co.elsadex.fontgenic.FontgenicActivity
import jp.co.elsadex.fontgenic.R

class UiStateUpdater(
    private val activity: FontgenicActivity,
    private val value: Int,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> activity.cropView.setCenterColor(value)
            else -> when (StateMapper.ordinalOf(value)) {
                1 -> {
                    // Stamp Editor mode
                    activity.cropView.visibility = View.GONE
                    FontgenicActivity.getStampEditView(activity).visibility = View.VISIBLE
                    // Flash is marked unsupported while editing and supported again in preview.
                    activity.cameraPreviewFragment.flashSupported = false
                    activity.takeStampCtl.visibility = View.GONE
                    activity.headerCtl.visibility = View.VISIBLE
                    activity.stampEditCtl.visibility = View.VISIBLE
                    activity.stampEditCaptureCtl.visibility = View.VISIBLE
                    activity.bottomNavigationView.menu.run {
                        for (i in 0..<this.size()) {
                            this.getItem(i).isCheckable = false
                        }
                    }
                    // Both branches set lastMode to 1.
                    activity.lastMode = 1
                    activity.updateButtons()
                }

                0 -> {
                    // Camera Preview mode
                    activity.cropView.visibility = View.VISIBLE
                    activity.cameraPreviewFragment.flashSupported = true
                    activity.takeStampCtl.visibility = View.VISIBLE
                    activity.headerCtl.visibility = View.GONE
                    FontgenicActivity.getStampEditView(activity).visibility = View.GONE
                    activity.stampEditCtl.visibility = View.GONE
                    activity.stampEditCaptureCtl.visibility = View.GONE
                    // Any existing session is put into mode 4; without a session the call is
                    // skipped.
                    activity.editSession?.setMode(4)
                    activity.lastMode = 1
                    // Resets the stamp edit view's background to the preview color while the view
                    // is hidden.
                    FontgenicActivity.getStampEditView(activity).setBackgroundColor(ColorCompat.getColor(activity, R.color.preview_background))
                    val f = activity.supportFragmentManager.findFragmentByTag("EDIT_CONTROL")
                    // The EDIT_CONTROL fragment is removed only if it is present, and commit
                    // schedules the removal rather than running it at once.
                    if (f != null) {
                        activity.supportFragmentManager.beginTransaction().remove(f).commit()
                    }
                }
            }
        }
    }
}
