package app.device.connection

import android.app.Activity
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * The firmware upload's view of the screen: progress goes to statusView under message; taskRef
 * holds the running task (so the dialog's cancel can stop it) and callback the program number the
 * printer reports at the end.
 */
class ArrowClickListener(
    @JvmField val activity: Activity,
    @JvmField val callback: Ref.IntRef,
    @JvmField val taskRef: Ref.ObjectRef<*>,
    private val statusView: TextView,
    private val message: String,
) {
    /** Shows percent done; waiting is true while the printer writes the firmware. */
    fun updateProgress(percent: Int, waiting: Boolean) {
        activity.runOnUiThread {
            val label = activity.getString(2131952278)
            val sign = activity.getString(2131952152)
            statusView.text = message + "\n\n " + label + " " + percent + sign
        }
    }
}
