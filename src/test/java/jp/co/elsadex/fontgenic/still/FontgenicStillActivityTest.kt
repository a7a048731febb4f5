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

/** The still-image stamp screen: the photo is turned upright by its EXIF data, then cut into a stamp. */
@RunWith(RobolectricTestRunner::class)
class FontgenicStillActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aRotatedPhotoIsShownUprightAndCutIntoAStamp() {
        // Stored 400 x 300 with "rotate 90" in its EXIF data: shown 300 x 400.
        val photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        // Filled pixel by pixel: Robolectric's legacy canvas doesn't paint into bitmaps.
        photo.eraseColor(Color.WHITE)
        photo.setPixels(IntArray(140 * 140) { Color.BLACK }, 0, 140, 130, 80, 140, 140)
        val file = File(app.cacheDir, "photo.jpg")
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        ExifInterface(file.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        val intent = Intent(app, FontgenicStillActivity::class.java).putExtra("imageUri", Uri.fromFile(file).toString())
        val activity = Robolectric.buildActivity(FontgenicStillActivity::class.java, intent).setup().get()

        val still = (activity.stillImageView.drawable as BitmapDrawable).bitmap
        assertEquals(300, still.width)
        assertEquals(400, still.height)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.still_action_none_are_stamp).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, Color.alpha(activity.editState!!.stampImage.getPixel(0, 0)))
        assertEquals(View.VISIBLE, activity.stampEditView.visibility)
    }
}
