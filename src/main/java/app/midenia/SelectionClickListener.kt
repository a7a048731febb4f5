/*
 * Routes clicks on the selection screen by mode. Mode 0 runs action task 5 once the extraction
 * guide has been shown, and opens the guide before that. Mode 1 opens the collection screen with
 * default delete navigation. Any other mode acts like Back. None of these branches finish the
 * selection screen, so it stays underneath.
 */
package app.midenia

import android.content.Intent
import android.view.View
import app.prefs.PreferenceStore
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaGuidanceActivity
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaMyCollectionActivity
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaSelectionActivity
import app.animation.AnimationHelper
import app.imageeditor.ui.ActionTask
import navigation.DeleteNavigation

class SelectionClickListener(
    val activity: MideNiaSelectionActivity,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val INITIAL_VALUE = MideNiaSelectionActivity.INITIAL_VALUE
        val c = activity
        when(mode) {
            0 -> {
                // A missing key reads as false, so on a fresh install the first click goes to the
                // guide instead of the task.
                if (PreferenceStore.defaultInstance.preferences.getBoolean(
                        "isFontgenicExtractionGuideShown", false
                    )) {
                    AnimationHelper.runTask(
                        c, ActionTask(c, 5)
                    )
                } else c.startActivity(Intent(c, MideNiaGuidanceActivity::class.java))
            }
            1 -> {
                // The collection screen receives this value as the "deleteNavigation" extra.
                val deleteNavigationData = DeleteNavigation.DEFAULT
                val intent = Intent(c, MideNiaMyCollectionActivity::class.java)
                intent.putExtra("deleteNavigation", deleteNavigationData)
                c.startActivity(intent)
            }
            else -> c.onBackPressed()
        }
    }
}
