/*
 * Robolectric tests of picking a photo after choosing an album, on two screens.
 * ImagePickerV3Activity opens an album panel from its title. ImageAndVideoSelectionActivity starts
 * AlbumListActivity for a result. Both tests install a FakeMediaProvider with dog.png in Pets and
 * beach.png in Trips, so a working filter leaves only the Pets photo. Robolectric records a
 * started activity but does not run it, so the second test builds AlbumListActivity from the
 * recorded intent and hands its result back by hand.
 */
package jp.co.elsadex.imagepickerlibrary.v2

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.imaging.CameraImageHelper
import app.sorting.FakeMediaProvider
import jp.co.elsadex.imagepickerlibrary.R
import jp.co.elsadex.imagepickerlibrary.v3.ImagePickerV3Activity
import jp.co.elsadex.imagepickerlibrary.v4.AlbumListActivity
import com.elsadex.instaxsquarelink.ui.imagepicker.ImageAndVideoSelectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PickerAlbumsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Lays the list out at 1000 by 2000 px so that RecyclerView creates view holders; on a list
     * that is not laid out, findViewHolderForAdapterPosition finds none.
     */
    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 2000)
    }

    @Test
    fun aPhotoOfTheAlbumChosenInThePanelIsReturned() {
        val media = FakeMediaProvider.install()
        media.add("dog.png", dateAdded = 1_700_000_000, album = "Pets")
        media.add("beach.png", dateAdded = 1_700_000_100, album = "Trips")
        val intent = Intent(app, ImagePickerV3Activity::class.java)
            .putExtra("configuration", CameraImageHelper.createPrintConfig(app, "background", 1))
        val activity = Robolectric.buildActivity(ImagePickerV3Activity::class.java, intent).setup().get()

        // The title opens the album panel; choosing "Pets" fills the grid with its photo.
        activity.findViewById<TextView>(R.id.title_view).performClick()
        // Runs whatever the title click posted to the main looper before the album list is read.
        shadowOf(Looper.getMainLooper()).idle()
        val albums = activity.list(R.id.albums_list)
        // Reads each album row and keeps the one named Pets; single throws if no row or more than
        // one row has that name.
        val pets = (0 until albums.adapter!!.itemCount).map { albums.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { it.findViewById<TextView>(R.id.text_name).text == "Pets" }
        pets.performClick()
        assertEquals("Pets", activity.findViewById<TextView>(R.id.title_view).text)

        // Grid position 0 is the camera cell, 1 the album's photo.
        activity.list(R.id.recycler_view).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("png", result.getStringExtra("mimetype"))
        val copy = File(Uri.parse(result.getStringExtra("imagepath")).path!!)
        assertTrue(copy.length() > 0)
    }

    @Test
    fun anAlbumChosenInTheAlbumListNarrowsTheSelection() {
        val media = FakeMediaProvider.install()
        media.add("dog.png", dateAdded = 1_700_000_000, album = "Pets")
        media.add("beach.png", dateAdded = 1_700_000_100, album = "Trips")
        // The test later reads the chosen picture from this activity's result intent, under
        // image_url.
        val intent = Intent(app, ImageAndVideoSelectionActivity::class.java).putExtra("paramIsForResult", true)
        val selection = Robolectric.buildActivity(ImageAndVideoSelectionActivity::class.java, intent).setup().get()

        selection.findViewById<View>(com.elsadex.instaxsquarelink.R.id.selection_album_button).performClick()
        // The album button's start-for-result is only recorded; its intent is reused to build the
        // album list.
        val started = shadowOf(selection).nextStartedActivityForResult
        val albumList = Robolectric.buildActivity(AlbumListActivity::class.java, started.intent).setup().get()
        // Choosing the Pets entry finishes the list and sets the result that the next lines pass
        // back.
        albumList.onItemSelected(albumList.albums.indexOf("Pets"))
        assertTrue(albumList.isFinishing)
        // receiveResult hands the list's result code and intent to the selection screen, as the
        // system would after the list finishes.
        shadowOf(selection).receiveResult(started.intent, shadowOf(albumList).resultCode, shadowOf(albumList).resultIntent)

        // Only the Pets photo remains after the album filter.
        assertEquals(listOf("dog.png"), selection.mediaItems.map { File(it.path).name })
        // The screen ignores taps within a second of the clock's start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        // Index 0 is the only remaining item, dog.png.
        selection.onItemSelected(0)
        val picked = File(Uri.parse(shadowOf(selection).resultIntent.getStringExtra("image_url")).path!!)
        // The returned path may point at a copy, so the test compares file contents byte for byte,
        // not paths.
        assertTrue(picked.readBytes().contentEquals(File(selection.mediaItems[0].path).readBytes()))
    }
}
