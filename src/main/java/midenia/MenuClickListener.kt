package midenia

import android.view.View
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaMyCollectionActivity

/**
 * The icon collection's menu panel: mode 1 (delete) starts choosing icons to delete; the overlay
 * (0) and close (2) only slide the panel away.
 */
class MenuClickListener(private val activity: MideNiaMyCollectionActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            1 -> activity.enterSelectionMode()
            else -> activity.animateCategoryPanel(false)
        }
    }
}
