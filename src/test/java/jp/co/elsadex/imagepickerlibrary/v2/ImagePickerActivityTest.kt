/*
 * Robolectric tests of ImagePickerActivity, started with a print configuration built by
 * CameraImageHelper.createPrintConfig. The first test installs a FakeMediaProvider holding one
 * photo and taps it in the grid. It then expects RESULT_OK and a result intent whose imagepath
 * names a non-empty copy with mimetype png. The second test taps cancel and expects the activity
 * to finish with RESULT_CANCELED.
 */
package jp.co.elsadex.imagepickerlibrary.v2

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.imaging.CameraImageHelper
import app.sorting.FakeMediaProvider
import jp.co.elsadex.imagepickerlibrary.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImagePickerActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun aTappedMomentIsCopiedAndReturnedAsImagepath() {
        val media = FakeMediaProvider.install()
        media.add("beach.png", dateAdded = 1_700_000_000)
        val intent = Intent(app, ImagePickerActivity::class.java)
            .putExtra("configuration", CameraImageHelper.createPrintConfig(app, "background", 1))
        val activity = Robolectric.buildActivity(ImagePickerActivity::class.java, intent).setup().get()
        // Runs the work posted to the main looper during setup, so the grid is filled before it is
        // measured.
        shadowOf(Looper.getMainLooper()).idle()

        // Position 0 of the moments grid is the day's header, 1 its first photo.
        val grid = activity.findViewById<RecyclerView>(R.id.grid)
        // A RecyclerView creates no view holders until it is measured and laid out; without these
        // calls findViewHolderForAdapterPosition returns null and the !! throws.
        grid.measure(
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
        )
        grid.layout(0, 0, 1000, 2000)
        // The asserts follow with no further idle, so the result must be set during the click
        // itself.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("png", result.getStringExtra("mimetype"))
        val copy = File(Uri.parse(result.getStringExtra("imagepath")).path!!)
        // The copy takes the "background" name given to createPrintConfig, with the png extension
        // of the picked photo.
        assertEquals("background.png", copy.name)
        assertTrue(copy.length() > 0)
    }

    @Test
    fun cancelClosesThePickerWithoutAPicture() {
        FakeMediaProvider.install()
        val intent = Intent(app, ImagePickerActivity::class.java)
            .putExtra("configuration", CameraImageHelper.createPrintConfig(app, "background", 1))
        val activity = Robolectric.buildActivity(ImagePickerActivity::class.java, intent).setup().get()
        (activity.binding.cancelButton as Button).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
