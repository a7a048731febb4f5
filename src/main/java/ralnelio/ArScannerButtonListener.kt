package ralnelio

import android.view.View
import app.selvatia.ArControlClickListener
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity

/**
 * Buttons of the AR scanner: 0 close (as back), 1 help, 3 switch to photo mode, 4 switch to video
 * mode, 5 open the last capture, 6 next timer setting.
 */
class ArScannerButtonListener(private val activity: ArScannerActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> activity.onBackPressed()
            1 -> ArControlClickListener(activity, 1).onClick(view)
            3 -> ArControlClickListener(activity, 3).onClick(view)
            4 -> ArControlClickListener(activity, 4).onClick(view)
            5 -> ArControlClickListener(activity, 0).onClick(view)
            6 -> ArControlClickListener(activity, 6).onClick(view)
        }
    }
}
