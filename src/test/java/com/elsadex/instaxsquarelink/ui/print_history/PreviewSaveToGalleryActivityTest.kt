/*
 * Checks saving a printed card to the gallery. openWithCard writes an 80 by 80 PNG, opens the
 * screen on its file Uri and moves the clock on. Each test then drives the screen through a
 * button, a picker result or the blur slider. Where a save happens, FakeMediaProvider is installed
 * before the screen opens; it collects the MediaStore rows so their columns and written files can
 * be read back. The blur test swaps in its own thread, which lets it decide when the running blur
 * ends.
 */
package com.elsadex.instaxsquarelink.ui.print_history

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.SeekBar
import androidx.test.core.app.ApplicationProvider
import app.sorting.FakeMediaProvider
import bluetooth.service.StandInPrinterLink
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import jp.co.elsadex.imagepickerlibrary.v2.ImagePickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch

/** Saving a printed card on a colour or photo background into the gallery (MediaStore, API 29+). */
@RunWith(RobolectricTestRunner::class)
class PreviewSaveToGalleryActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** Opens the screen as the inbox preview does: an 80 px card as a file Uri, from a network print. */
    private fun openWithCard(): PreviewSaveToGalleryActivity {
        val card = File(app.filesDir, "printed.png")
        card.outputStream().use { Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent(app, PreviewSaveToGalleryActivity::class.java)
            .putExtra("PreviewImagePath", Uri.fromFile(card).toString())
            .putExtra("isFromNetworkPrint", true)
        val activity = Robolectric.buildActivity(PreviewSaveToGalleryActivity::class.java, intent).setup().get()
        // Moved on after setup, so the taps each test makes come well after the screen opened.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        return activity
    }

    @Test
    fun theCardOnAColourBackgroundIsWrittenToTheMediaStore() {
        val media = FakeMediaProvider.install()
        val activity = openWithCard()

        // The save handler is called directly, with the root view as the clicked view.
        activity.onSaveToGalleryButtonClick(activity.binding.root)
        // Idling runs the queued save to its end before the row is read.
        shadowOf(Looper.getMainLooper()).idle()

        // single() fails unless exactly one row was inserted.
        val row = media.rows.single()
        assertEquals("image/png", row.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        // The display name is the card's file name without its .png extension.
        assertEquals("printed", row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("Pictures/SQUARE Link/", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        // IS_PENDING must be false again, which marks the entry as finished.
        assertFalse(row.getAsBoolean(MediaStore.MediaColumns.IS_PENDING))
        assertNotNull(BitmapFactory.decodeFile(row.getAsString(MediaStore.MediaColumns.DATA)))
        assertEquals(app.getString(R.string.gallery_saved), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theCardOnAPhotoBackgroundIsSavedOnThePhoto() {
        val media = FakeMediaProvider.install()
        // Granted before the tab is tapped, so the screen can go on to the picker.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES")
        val photo = File(app.filesDir, "beach.png")
        photo.outputStream().use { Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val activity = openWithCard()

        // The photo tab asks the picker for a photo, which comes back as a file path.
        activity.findViewById<View>(R.id.image_tab_layout).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ImagePickerActivity::class.java.name, picker.intent.component!!.className)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("imagepath", photo.path))
        val background = activity.binding.previewBackgroundImageView as CustomImageView
        // Polls until the crop view holds the picked photo. Both cropView and cropImageView are
        // null-checked because they only exist once the photo has loaded.
        StandInPrinterLink.await { background.cropView?.cropImageView?.drawable != null }
        // OK accepts the crop and the choose tab starts the save, which is awaited by polling for
        // a row.
        activity.findViewById<View>(R.id.btn_ok).performClick()
        activity.findViewById<View>(R.id.btn_tab_choose).performClick()
        StandInPrinterLink.await { media.rows.isNotEmpty() }

        // The card on the photo's crop (the whole square photo), not the card-sized colour version.
        val saved = BitmapFactory.decodeFile(media.rows.single().getAsString(MediaStore.MediaColumns.DATA))
        // 300 by 300 is the photo's size, not the card's 80, so the card was drawn onto the
        // photo's crop.
        assertEquals(300, saved.width)
        assertEquals(300, saved.height)
        assertEquals(app.getString(R.string.gallery_saved), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun lettingGoOfTheBlurSliderDuringABlurAppliesTheFinalRadiusOnceItEnds() {
        val activity = openWithCard()
        // A blur still runs when the slider is let go.
        val blurEnds = CountDownLatch(1)
        // The thread only blocks on the latch, so the blur counts as running until countDown.
        val running = Thread { blurEnds.await() }.apply { start() }
        // The screen's blurThread is replaced with the test's thread.
        activity.blurThread = running

        val slider = activity.findViewById<SeekBar>(R.id.blur_seek_bar)
        slider.progress = 60
        // Calls the slider's listener directly, as letting go of the thumb would.
        shadowOf(slider).onSeekBarChangeListener.onStopTrackingTouch(slider)
        // Runs the main looper for 200 ms while the test's thread is still blocked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        blurEnds.countDown()
        running.join()
        // Once the thread has ended, another 100 ms of looper time lets the screen start the
        // follow-up blur.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        // A new blur, at radius 15 (60 of 100 on the 0..25 scale), follows the one that ran.
        assertNotSame(running, activity.blurThread)
        // A delta of 0 means the radius must be exactly 15.
        assertEquals(15f, activity.blurRadius, 0f)
        // Joined so the follow-up blur has finished before the test ends.
        activity.blurThread!!.join()
    }
}
