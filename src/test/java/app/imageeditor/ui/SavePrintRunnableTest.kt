/*
 * Builds an image editor activity in network print mode, writes three small green PNGs into the
 * cache and runs SavePrintRunnable on them synchronously. It then checks the recipient info the
 * runnable leaves on the activity. The expected expiry is worked out in UTC by moving today's
 * clock to 23:59:59.999 and adding 30 days.
 */
package app.imageeditor.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.elsadex.instaxsquarelink.api.responsemodel.GetUpdateNetworkPrintUrlResponse
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/** A sent network print is stored with its images and an expiry date 30 days after today. */
@RunWith(RobolectricTestRunner::class)
class SavePrintRunnableTest {

    @Test
    fun sentNetworkPrintExpiresThirtyDaysAfterTheEndOfToday() {
        // Sets the zone for every Calendar in this JVM, including the one built for endOfToday, so
        // the expected day does not move with the host machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Local helper: writes a 16 x 16 solid green PNG under the given name in the cache and
        // returns the file, so each Uri below points at a real, decodable image.
        fun image(name: String) = File(context.cacheDir, name).also { file ->
            val bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val intent = Intent(context, ImageEditorActivity::class.java)
            .putExtra("printType", 0).putExtra("networkPrint", true).putExtra("templateIndex", 0)
        // setup() takes the activity through create, start and resume, so its state exists before
        // the runnable reads it.
        val editor = Robolectric.buildActivity(ImageEditorActivity::class.java, intent).setup().get()
        val original = Uri.fromFile(image("original.png")).toString()
        val edited = Uri.fromFile(image("edited.png")).toString()
        // Each sticker pairs an image Uri with an int, here 0.
        val stickers = arrayListOf(Pair(Uri.fromFile(image("cell.png")), 0))

        // run() is called directly on the test thread, so the assertions see its results without
        // waiting on a looper.
        SavePrintRunnable(editor, original, edited, stickers, 0, "name",
            GetUpdateNetworkPrintUrlResponse("data", null, 0), 1).run()

        val saved = editor.recipientInfo!!
        assertEquals(0, saved.messageType)
        assertNotNull(saved.imagePath)
        val endOfToday = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59); set(Calendar.SECOND, 59); set(Calendar.MILLISECOND, 999)
        }.timeInMillis
        // Worked: the gap must be exactly 30 x 86,400,000 = 2,592,000,000 ms, so the expiry is
        // 23:59:59.999 UTC thirty days on; a run that crosses midnight between the save and this
        // line fails.
        assertEquals(TimeUnit.DAYS.toMillis(30), saved.expiryDate!!.time - endOfToday)
        assertEquals(1, editor.photoCount)
    }
}
