package jp.co.elsadex.fontgenic.still

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.exifinterface.media.ExifInterface
import org.robolectric.RuntimeEnvironment
import jp.co.elsadex.fontgenic.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The still-image stamp screen: the photo is turned upright by its EXIF data and cut into a stamp. */
@RunWith(RobolectricTestRunner::class)
class FontgenicStillActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** Opens the screen on a 300 x 400 JPEG (a dark square on paper) with the given EXIF orientation. */
    private fun open(orientation: Int): FontgenicStillActivity {
        val photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)
        // Filled pixel by pixel: Robolectric's legacy canvas doesn't paint into bitmaps.
        photo.eraseColor(Color.WHITE)
        photo.setPixels(IntArray(140 * 140) { Color.BLACK }, 0, 140, 80, 130, 140, 140)
        val file = File(app.cacheDir, "photo.jpg")
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        ExifInterface(file.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
            saveAttributes()
        }
        val intent = Intent(app, FontgenicStillActivity::class.java).putExtra("imageUri", Uri.fromFile(file).toString())
        return Robolectric.buildActivity(FontgenicStillActivity::class.java, intent).setup().get()
    }

    @Test
    fun aPhotoIsCutIntoAStamp() {
        val activity = open(ExifInterface.ORIENTATION_NORMAL)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.still_action_none_are_stamp).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, Color.alpha(activity.editState!!.stampImage.getPixel(0, 0)))
        assertEquals(View.VISIBLE, activity.stampEditView.visibility)
    }

    @Test
    fun aRotatedPhotoIsShownUpright() {
        // Stored 300 x 400 with "rotate 90" in its EXIF data: shown 400 x 300. (Robolectric's legacy
        // bitmaps keep no pixels through a rotation, so only the size is checked.)
        val still = (open(ExifInterface.ORIENTATION_ROTATE_90).stillImageView.drawable as BitmapDrawable).bitmap
        assertEquals(400, still.width)
        assertEquals(300, still.height)
    }
}
