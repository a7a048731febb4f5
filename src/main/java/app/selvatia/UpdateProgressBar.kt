/*
 * Advances the progress bar in the activity's progress dialog, as a coroutine body, to `startValue
 * + increment`, and sets the percentage label to match. The update happens only if it does not
 * move backwards and stays at or below 100.
 */
package app.selvatia

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import android.widget.ProgressBar
import android.widget.TextView
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArDataDownloaderActivity

class UpdateProgressBar(
    private val activity: ArDataDownloaderActivity,
    private val startValue: Int,
    private val increment: Int,
) : suspend (CoroutineScope) -> Unit {
    /** Coroutine body (the launcher's form, with the unused continuation). */
    constructor(activity: ArDataDownloaderActivity, startValue: Int, increment: Int, completion: Continuation<*>?) :
        this(activity, startValue, increment)

    override suspend fun invoke(scope: CoroutineScope) = update()

    fun update() {
        val alertDialog = activity.progressDialog
        val bar = alertDialog.findViewById<ProgressBar>(R.id.progress_bar2)
        val secondaryProgress = bar.secondaryProgress
        val targetValue = startValue + increment
        // Example: with start 40, increment 10 and current 45, the target 50 is applied and "50%"
        // is shown. With start 95 and increment 10, the target 105 is ignored.
        if (secondaryProgress <= targetValue && targetValue < 101) {
            // The value goes into the secondary progress, and the same value is used for the
            // label.
            bar.secondaryProgress = targetValue
            val tvAmount = alertDialog.findViewById<TextView>(R.id.tvAmount)
            val label = targetValue.toString() + "%"
            tvAmount.text = label
        }
    }
}
