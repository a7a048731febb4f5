/*
 * Walks the photo path from the icon creator through the picker and the crop screen and back. The
 * creator's photo-library button starts the picker, and a tap on the grid's photo starts the crop
 * for a result. The crop's result is then fed back to the picker by hand, and the picker returns
 * it. Each next screen is built from the intent the previous one started, since Robolectric does
 * not launch started activities itself.
 */
package jp.co.elsadex.fontgenic.wideIntegration.imagepicker

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.midenia.BaseActivity
import app.midenia.ImageEditorLauncher
import app.sorting.FakeMediaProvider
import jp.co.elsadex.fontgenic.wideIntegration.R
import jp.co.elsadex.fontgenic.wideIntegration.WideFontgenicActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The icon creator's photo path: pick a photo, crop it, and hand both paths back. */
@RunWith(RobolectricTestRunner::class)
class ImageSelectActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aPickedPhotoIsCroppedAndBothPathsReturned() {
        // One photo in the fake media store gives the grid a single date header followed by its
        // photo.
        FakeMediaProvider.install().add("drawing.png", dateAdded = 1_700_000_000)
        val creatorIntent = Intent(app, WideFontgenicActivity::class.java)
            .putExtra("callback", ImageEditorLauncher())
            .putExtra("configuration", BaseActivity.createFontgenicConfiguration(app))
        val creator = Robolectric.buildActivity(WideFontgenicActivity::class.java, creatorIntent).setup().get()
        // Time is moved on before the tap, as in the creator's other tests, where clicks are taken
        // at most once a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        creator.findViewById<View>(R.id.capture_pick_photo_library).performClick()

        val select = Robolectric.buildActivity(
            ImageSelectActivity::class.java, shadowOf(creator).nextStartedActivityForResult.intent
        ).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val grid = select.findViewById<RecyclerView>(jp.co.elsadex.imagepickerlibrary.R.id.grid)
        // The grid is measured and laid out by hand so the RecyclerView creates its view holders.
        // Without a layout, findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1000, 2000)
        // Position 0 is the day's header, 1 its photo.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val cropRequest = shadowOf(select).nextStartedActivityForResult
        // The picker starts the crop screen with request code 2.
        assertEquals(2, cropRequest.requestCode)
        val crop = Robolectric.buildActivity(EditImageActivityFontgenic::class.java, cropRequest.intent).setup().get()
        // Runs the crop screen's posted work for a second before the confirm tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        crop.findViewById<View>(R.id.btn_crop_confirm).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        val edited = shadowOf(crop).resultIntent.getStringExtra("edited_image_path")!!
        // The cropped image was written to a non-empty file.
        assertTrue(File(edited).length() > 0)

        // The crop's result goes back to the picker under the picker's own request intent, as a
        // result from a real launch would arrive.
        shadowOf(select).receiveResult(cropRequest.intent, Activity.RESULT_OK, shadowOf(crop).resultIntent)
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        val result = shadowOf(select).resultIntent
        assertEquals(edited, result.getStringExtra("edited_image_path"))
        // imagepath holds a URI string, so its path is parsed out before the file is checked,
        // while edited_image_path is a plain path.
        assertTrue(File(android.net.Uri.parse(result.getStringExtra("imagepath")).path!!).exists())
    }
}
