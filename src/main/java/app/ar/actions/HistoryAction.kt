package app.ar.actions

import android.content.Intent
import com.elsadex.instaxsquarelink.ui.print_history.ImageHistoryActivity
import com.elsadex.instaxsquarelink.ui.print_history.ImageHistoryPreviewActivity

/**
 * Buttons of the print history's "open this print?" dialog: 0 opens the print at [position] in the
 * preview screen, 1 leaves the list as it is.
 */
class HistoryAction(private val activity: ImageHistoryActivity, private val position: Int, private val kind: Int) : () -> Unit {
    override fun invoke() {
        if (kind == 0) {
            val intent = Intent(activity, ImageHistoryPreviewActivity::class.java)
            intent.putExtra("image_history_entity", activity.historyList[position])
            activity.startActivity(intent)
        }
    }
}
