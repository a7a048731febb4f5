package jp.co.elsadex.fontgenic

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** The camera stamp screen: a frame from the camera under the crop frame becomes the stamp. */
@RunWith(RobolectricTestRunner::class)
class FontgenicActivityTest {
    /** The screen, given the frame the preview fragment hands over after a capture: a dark square on paper. */
    private fun openWithCapturedStamp(): FontgenicActivity {
        val activity = Robolectric.buildActivity(FontgenicActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val frame = Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888)
        // Filled pixel by pixel: Robolectric's legacy canvas doesn't paint into bitmaps.
        frame.eraseColor(Color.WHITE)
        frame.setPixels(IntArray(200 * 200) { Color.BLACK }, 0, 200, 220, 370, 200, 200)
        activity.onBitmap(frame)
        return activity
    }

    @Test
    fun aCameraFrameBecomesAStampToEdit() {
        val activity = openWithCapturedStamp()

        val stamp = activity.editSession!!.stampImage
        assertEquals(0, Color.alpha(stamp.getPixel(0, 0)))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.stampEditview).visibility)
        assertEquals(View.GONE, activity.cropView.visibility)

        // The eraser tab switches the editor to erasing.
        activity.bottomNavigationView.selectedItemId = R.id.menu_eraser
        assertEquals(2, activity.editSession!!.mode)
    }

    @Test
    fun cancelOnTheRevertPromptKeepsTheEdits() {
        val activity = openWithCapturedStamp()
        val session = activity.editSession!!
        val centre = { activity.editSession!!.stampImage.let { it.getPixel(it.width / 2, it.height / 2) } }
        // The colour tab's white swatch recolours the stamp.
        activity.bottomNavigationView.selectedItemId = R.id.menu_brush
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<RecyclerView>(R.id.editor_options).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(Color.WHITE, centre())

        activity.findViewById<View>(R.id.revertBtn).performClick()
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE).map { prompt.getButton(it) }
            .single { it.text.toString() == activity.getString(R.string.ui_cancel) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertSame(session, activity.editSession)
        assertEquals(Color.WHITE, centre())
    }
}
