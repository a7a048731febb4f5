package tasks

import android.app.Dialog
import jp.co.elsadex.fontgenic.R
import jp.co.elsadex.fontgenic.views.CropView
import jp.co.elsadex.fontgenic.wideIntegration.WideFontgenicActivity
import navigation.NavigationConfiguration

/**
 * A step of the icon creator run on the UI thread with a value; [kind] picks it: 9 colours the
 * still crop frame's centre with the Int [value], 10 loads the icon the collection returned
 * ([value] its NavigationConfiguration) as the stamp, 13 closes the "saved" dialog [value] if it
 * is still up.
 */
class ActivityValueRunnable(
    private val activity: WideFontgenicActivity,
    private val value: Any?,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            9 -> activity.findViewById<CropView>(R.id.cropViewStill).setCenterColor(value as Int)
            10 -> {
                val path = (value as NavigationConfiguration).navigationTarget ?: return
                WideFontgenicActivity.createStampFromPath(activity, path)
            }
            13 -> {
                val dialog = value as Dialog
                if (dialog.isShowing && !activity.isFinishing) dialog.dismiss()
            }
        }
    }
}
