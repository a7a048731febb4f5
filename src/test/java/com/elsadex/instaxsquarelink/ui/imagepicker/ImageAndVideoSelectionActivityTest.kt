/*
 * Checks the photo and video picker from listing to hand-off. FakeMediaProvider supplies the
 * gallery rows. open builds the screen from the intent that CameraImageHelper starts from a plain
 * host activity. Each test then calls onItemSelected and reads back the intent or the result that
 * the screen leaves behind. setUp runs before every test: it installs the provider that the
 * listing queries and moves the clock past the tap guard.
 */
package com.elsadex.instaxsquarelink.ui.imagepicker

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.imaging.CameraImageHelper
import app.jalnetec.display.PrintMode
import app.preview.PrintTypeInfo
import app.sorting.FakeMediaProvider
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ImageAndVideoSelectionActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Replaced in each setUp, so rows added in one test never show in the next.
     */
    private lateinit var media: FakeMediaProvider

    @Before
    fun setUp() {
        media = FakeMediaProvider.install()
        // The screen ignores taps within a second of the last one (and of the clock's start).
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
    }

    /** Starts the screen the way the home screen does, through CameraImageHelper. */
    private fun open(printTypeInfo: PrintTypeInfo, configMediaType: Int = 3): ImageAndVideoSelectionActivity {
        // A bare Activity takes the home screen's place; only the intent it is asked to start is
        // read back.
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        CameraImageHelper.startImageSelection(home, CameraImageHelper.createPrintConfig(app, null, configMediaType), printTypeInfo)
        // nextStartedActivity takes the intent off the shadow's queue, so a second read would not
        // see it again.
        val intent = shadowOf(home).nextStartedActivity
        return Robolectric.buildActivity(ImageAndVideoSelectionActivity::class.java, intent).setup().get()
    }

    @Test
    fun simplePrintListsNewestFirstAndOpensTheEditorWithACopy() {
        // The dateAdded values only set an order: 200 is newer than 100, so new.png must be listed
        // first.
        media.add("old.png", dateAdded = 100)
        media.add("new.png", dateAdded = 200)
        val activity = open(PrintTypeInfo(PrintMode.SIMPLE_PRINT, "simplePrint"))

        // Items are compared by file name only, because the full path depends on where the fake
        // provider writes its files.
        assertEquals(listOf("new.png", "old.png"), activity.mediaItems.map { File(it.path).name })
        activity.onItemSelected(0)

        val editor = shadowOf(activity).nextStartedActivity
        assertEquals(ImageEditorActivity::class.java.name, editor.component!!.className)
        assertEquals(1, editor.getIntExtra("printType", -1))
        // The extra holds a Uri string; parsing it and taking its path gives the copied file.
        val copy = File(Uri.parse(editor.getStringExtra("filePath")).path!!)
        assertEquals("simplePrint.jpg", copy.name)
        // The copy must match the listed file byte for byte, only renamed to the print type's file
        // name.
        assertTrue(copy.readBytes().contentEquals(File(activity.mediaItems[0].path).readBytes()))
    }

    @Test
    fun forResultReturnsTheCopyAsImageUrl() {
        media.add("photo.png", dateAdded = 100)
        // Built directly with paramIsForResult instead of through open, so no PrintTypeInfo is
        // passed and the screen returns its pick instead of starting the editor.
        val intent = Intent(app, ImageAndVideoSelectionActivity::class.java).putExtra("paramIsForResult", true)
        val activity = Robolectric.buildActivity(ImageAndVideoSelectionActivity::class.java, intent).setup().get()

        activity.onItemSelected(0)

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(File(Uri.parse(shadowOf(activity).resultIntent.getStringExtra("image_url")).path!!).isFile)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aVideoOfATemplatePrintGoesToTheFramePicker() {
        media.add("clip.mp4", dateAdded = 100, video = true)
        val activity = open(PrintTypeInfo(PrintMode.TEMPLATE, null, 3, 2))

        // Video rows carry a length label; the fake clip's reads 1:05.
        assertEquals("1:05", activity.mediaItems[0].label)
        activity.onItemSelected(0)

        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(PrintMode.TEMPLATE.value, preview.getIntExtra("param_print_type_value", -1))
        // The 3 passed as PrintTypeInfo's third argument comes back as templateIndex, so the
        // template choice reaches the frame picker.
        assertEquals(3, preview.getParcelableExtra<PrintTypeInfo>("paramPrintTypeInfo")!!.templateIndex)
    }

    @Test
    fun photosOnlyPickerHidesVideosAndShowsTheEmptyText() {
        media.add("clip.mp4", dateAdded = 100, video = true)
        // configMediaType 1, against the default 3 used elsewhere, limits the listing to photos,
        // so the only clip is filtered out.
        val activity = open(PrintTypeInfo(PrintMode.SIMPLE_PRINT, "simplePrint"), configMediaType = 1)

        assertTrue(activity.mediaItems.isEmpty())
        // With no rows left, the empty text is shown in place of the grid.
        assertEquals(View.VISIBLE, activity.emptyText.visibility)
    }
}
