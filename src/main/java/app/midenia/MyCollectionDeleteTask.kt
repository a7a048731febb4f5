/*
 * Runs as a plain function after a delete decision in the collection screen. With type 0, it
 * removes each checked icon from the database, reloads the icon list, shows or hides the empty
 * layout, refreshes the adapter and logs the remaining count. It then either finishes the activity
 * with that count as its result or leaves selection mode. Any other type only leaves selection
 * mode. Checked indexes are resolved against activity.iconList as it stood before the delete,
 * because the list is replaced only after the loop.
 */
package app.midenia

import android.app.Activity
import android.content.Intent
import android.view.View
import analytics.AnalyticsEvent
import app.settings.AppHelper
import app.db.dao.FgIconDao
import app.db.entity.FgIconEntity
import ui.sketch.adapters.IconAdapter as MyCollectionAdapter
import app.ar.config.WeldevikRepository
import navigation.NavigationConfiguration
import navigation.DeleteNavigation
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaMyCollectionActivity

class MyCollectionDeleteTask(private val activity: MideNiaMyCollectionActivity, private val type: Int) : (() -> Unit){

    override fun invoke() {

        when(type){
            0 -> {
                val adapter: MyCollectionAdapter = activity.iconsAdapter
                // Each index refers to the old iconList, which the loop never changes, so deleting
                // in any order still removes the intended entities.
                val selectedIndexes: MutableList<Int> = adapter.getCheckedPositions()

                for (index in selectedIndexes) {
                    val poolInstance: WeldevikRepository = AppHelper.getPoolInstance()
                    val fgIconEntity: FgIconEntity = activity.iconList.get(index)

                    // delete the entry inside a database transaction
                    val dao: FgIconDao = poolInstance.weldevikDataBase.fgIconDao()
                    // Each entity gets its own transaction. endTransaction in finally rolls back a
                    // delete that threw, but deletes that finished earlier stay committed.
                    val db = dao.db
                    db.assertNotSuspendingTransaction()
                    db.beginTransaction()
                    try {
                        dao.deletionAdapter.handle(fgIconEntity)
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                }

                // The list is reloaded from the repository instead of being edited in place, so it
                // matches what the database now holds.
                activity.iconList = AppHelper.getPoolInstance().getFgIcons()
                // The empty layout becomes visible only when no icons remain; INVISIBLE rather
                // than GONE keeps its space in the layout.
                if (activity.iconList.isEmpty()) {
                    activity.binding.fgIconEmptyLayout.visibility = View.VISIBLE
                } else {
                    activity.binding.fgIconEmptyLayout.visibility = View.INVISIBLE
                }

                // The adapter gets the new list before notifyDataSetChanged, so the redraw shows
                // the remaining icons.
                activity.iconsAdapter.iconsList = activity.iconList
                activity.iconsAdapter.notifyDataSetChanged()

                AppHelper.getLoaderInstance().logEvent(AnalyticsEvent.SKETCH_PRINT_COLLECTION_REMOVE, AppHelper.getPoolInstance().getFgIconCount())
                // In DELETE navigation, the remaining icon count goes back in
                // NavigationConfiguration.id with RESULT_OK and the screen closes. Otherwise,
                // selection mode is left only when resultDelivered is true.
                if (activity.navigationType == DeleteNavigation.DELETE) {
                    val resultIntent = Intent()
                    val config = NavigationConfiguration()
                    config.id = AppHelper.getPoolInstance().getFgIconCount()
                    resultIntent.putExtra("navigationConfiguration", config)
                    activity.setResult(Activity.RESULT_OK, resultIntent)
                    activity.finish()
                } else {
                    if (activity.resultDelivered) {
                        activity.exitSelectionMode()
                    }
                }
            }
            else -> {
                // Any type other than 0 skips the deletion and only leaves selection mode.
                activity.exitSelectionMode()
            }
        }
    }
}
