package jp.co.elsadex.fontgenic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** The camera stamp screen: a frame from the camera under the crop frame becomes the stamp. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FontgenicActivityTest {
    @Test
    fun aCameraFrameBecomesAStampToEdit() {
        val activity = Robolectric.buildActivity(FontgenicActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The frame the preview fragment hands over after a capture: a dark square on paper.
        val frame = Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888)
        Canvas(frame).apply {
            drawColor(Color.WHITE)
            drawRect(220f, 370f, 420f, 570f, Paint().apply { color = Color.BLACK })
        }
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
