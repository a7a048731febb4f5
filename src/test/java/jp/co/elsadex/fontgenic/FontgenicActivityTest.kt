package jp.co.elsadex.fontgenic

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The camera stamp screen: a frame from the camera under the crop frame becomes the stamp. */
@RunWith(RobolectricTestRunner::class)
class FontgenicActivityTest {
    @Test
    fun aCameraFrameBecomesAStampToEdit() {
        val activity = Robolectric.buildActivity(FontgenicActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The frame the preview fragment hands over after a capture: a dark square on paper.
        val frame = Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888)
        // Filled pixel by pixel: Robolectric's legacy canvas doesn't paint into bitmaps.
        frame.eraseColor(Color.WHITE)
        frame.setPixels(IntArray(200 * 200) { Color.BLACK }, 0, 200, 220, 370, 200, 200)
        activity.onBitmap(frame)

        val stamp = activity.editSession!!.stampImage
        assertEquals(0, Color.alpha(stamp.getPixel(0, 0)))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.stampEditview).visibility)
        assertEquals(View.GONE, activity.cropView.visibility)

        // The eraser tab switches the editor to erasing.
        activity.bottomNavigationView.selectedItemId = R.id.menu_eraser
        assertEquals(2, activity.editSession!!.mode)
    }
}
