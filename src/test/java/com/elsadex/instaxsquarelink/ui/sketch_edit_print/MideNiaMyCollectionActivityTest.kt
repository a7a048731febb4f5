/*
 * Lists, picks and deletes saved icons on the collection screen under Robolectric. saveIcons
 * writes real PNG files and inserts matching rows through the repository's DAO. open starts the
 * screen in a given DeleteNavigation mode and lays out its grid so its view holders exist.
 * ICON_PICK returns the tapped icon as the activity result. DEFAULT mode deletes the checked icons
 * from the database after a confirmation dialog.
 */
package com.elsadex.instaxsquarelink.ui.sketch_edit_print

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.ar.config.WeldevikRepository
import app.db.entity.FgIconEntity
import com.elsadex.instaxsquarelink.R
import navigation.DeleteNavigation
import navigation.NavigationConfiguration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.util.Date

/** The saved icons (Room FgIcons rows) listed, picked and deleted. */
@RunWith(RobolectricTestRunner::class)
class MideNiaMyCollectionActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The repository is shared, so the rows inserted here are the ones the screen lists.
     */
    private val repository = WeldevikRepository.getInstance()

    /**
     * Each icon gets a real 8x8 PNG file in filesDir plus a database row pointing to it; the paths
     * come back in insertion order.
     */
    private fun saveIcons(count: Int): List<String> = (1..count).map { i ->
        val file = File(app.filesDir, "FG_ICON_$i.png")
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        repository.weldevikDataBase.fgIconDao().insert(FgIconEntity(0, file.path, Date(), false))
        file.path
    }

    /**
     * The grid is measured and laid out at a fixed 900 by 1600, because without a layout
     * findViewHolderForAdapterPosition returns null.
     */
    private fun open(navigation: DeleteNavigation): Pair<MideNiaMyCollectionActivity, RecyclerView> {
        val intent = Intent(app, MideNiaMyCollectionActivity::class.java).putExtra("deleteNavigation", navigation)
        val activity = Robolectric.buildActivity(MideNiaMyCollectionActivity::class.java, intent).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.item_recycler_view)
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 900, 1600)
        return activity to grid
    }

    @Test
    fun pickingAnIconReturnsItToTheCreator() {
        val paths = saveIcons(2)
        val (activity, grid) = open(DeleteNavigation.ICON_PICK)
        assertEquals(2, grid.adapter!!.itemCount)

        // Position 1 is the second saved icon, so the result must name paths[1].
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent.getSerializableExtra("navigationConfiguration") as NavigationConfiguration
        assertEquals(paths[1], result.navigationTarget)
        // The result also carries the total icon count, here 2.
        assertEquals(2, result.iconCount)
    }

    @Test
    fun deletingRemovesTheCheckedIcons() {
        val paths = saveIcons(2)
        val (activity, grid) = open(DeleteNavigation.DEFAULT)

        // The delete option switches tapping to checking; row 0 is checked and the header icon
        // then asks for confirmation.
        activity.binding.deleteOption.performClick()
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        activity.topClick(activity.binding.header.topIcon)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The deletion and the list refresh run after the dialog closes, so the main looper is
        // idled before checking.
        shadowOf(Looper.getMainLooper()).idle()

        // Only the unchecked icon stays, both in the database and in the grid.
        assertEquals(listOf(paths[1]), repository.getFgIcons().map { it.iconPath })
        assertEquals(1, grid.adapter!!.itemCount)
    }
}
