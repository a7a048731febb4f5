package jp.co.elsadex.fontgenic.wideIntegration

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import app.ar.config.WeldevikRepository
import app.midenia.BaseActivity
import app.midenia.ImageEditorLauncher
import com.elsadex.instaxsquarelink.PhoneCamera
import jp.co.elsadex.fontgenic.R
import navigation.DeleteNavigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.time.Duration

/** The icon creator on the photo path: a photo is cut into a stamp by OpenCV and saved as an icon. */
@RunWith(RobolectricTestRunner::class)
class WideFontgenicActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val repository = WeldevikRepository.getInstance()

    private fun open(savedIcons: Int): WideFontgenicActivity {
        val configuration = BaseActivity.createFontgenicConfiguration(app).apply { savedIconCount = savedIcons }
        val intent = Intent(app, WideFontgenicActivity::class.java)
            .putExtra("callback", ImageEditorLauncher())
            .putExtra("configuration", configuration)
        return Robolectric.buildActivity(WideFontgenicActivity::class.java, intent).setup().get()
    }

    /** Clicks are taken at most once a second. */
    private fun click(activity: WideFontgenicActivity, id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A dark square drawn on white paper, picked from the photo library and returned by the crop screen. */
    private fun cutStampFromPhoto(activity: WideFontgenicActivity) {
        val photo = Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888)
        // Filled pixel by pixel: Robolectric's legacy canvas doesn't paint into bitmaps.
        photo.eraseColor(Color.WHITE)
        photo.setPixels(IntArray(200 * 200) { Color.BLACK }, 0, 200, 220, 370, 200, 200)
        val file = File(app.cacheDir, "paper.png")
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }

        click(activity, R.id.capture_pick_photo_library)
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(
            picker.intent, Activity.RESULT_OK,
            Intent().putExtra("imagepath", "file://${file.path}").putExtra("edited_image_path", file.path)
        )
        shadowOf(Looper.getMainLooper()).idle()
        click(activity, R.id.capture_select_image)
    }

    @Test
    fun aStampCutFromAPhotoIsSavedAsAnIcon() {
        val activity = open(0)
        cutStampFromPhoto(activity)

        // The paper around the square is gone: the stamp's corner is transparent, its centre dark.
        val stamp = activity.stampEditModel!!.stampImage
        assertEquals(0, Color.alpha(stamp.getPixel(0, 0)))
        assertEquals(Color.BLACK, stamp.getPixel(stamp.width / 2, stamp.height / 2) or 0xFF000000.toInt())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.stampEditview).visibility)

        click(activity, R.id.capture_action_button)

        val icon = repository.getFgIcons().single()
        val saved = BitmapFactory.decodeFile(icon.iconPath)
        // Saved trimmed to the square: smaller than the cut area, opaque at its centre.
        assertTrue(saved.width < stamp.width && saved.height < stamp.height)
        assertEquals(255, Color.alpha(saved.getPixel(saved.width / 2, saved.height / 2)))
        assertEquals(1, activity.iconSaveCount)
    }

    @Test
    fun aSavedIconKeepsTheStampsLastRowAndColumn() {
        val activity = open(0)
        cutStampFromPhoto(activity)

        // The stamp's content: every row and column holding a pixel that isn't fully transparent.
        val stamp = activity.stampEditModel!!.stampImage
        val pixels = IntArray(stamp.width * stamp.height)
        stamp.getPixels(pixels, 0, stamp.width, 0, 0, stamp.width, stamp.height)
        val content = pixels.indices.filter { pixels[it] != Color.TRANSPARENT }
        val columns = content.map { it % stamp.width }
        val rows = content.map { it / stamp.width }

        click(activity, R.id.capture_action_button)

        val saved = BitmapFactory.decodeFile(repository.getFgIcons().single().iconPath)
        assertEquals(columns.max() - columns.min() + 1, saved.width)
        assertEquals(rows.max() - rows.min() + 1, saved.height)
    }

    @Test
    @Config(shadows = [PhoneCamera.Screen::class])
    fun aCameraWithoutAWideJpegSizeLeavesTheCreatorOpen() {
        // The stand-in phone's cameras offer only 4:3 JPEG sizes.
        PhoneCamera.install()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Laid out, the preview's texture gets its surface and the fragment opens the back camera.
        val activity = open(0)
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(activity.cameraPreviewFragment.cameraOpening)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aFullCollectionRefusesTheThirtyFirstIcon() {
        val activity = open(30)
        assertEquals(app.getString(R.string.msg_iconns_full), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()

        cutStampFromPhoto(activity)
        click(activity, R.id.capture_action_button)

        assertEquals(0, repository.getFgIconCount())
        val refusal = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.msg_save_error), shadowOf(refusal).message.toString())
        // Its delete button opens the collection to make room.
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val collection = shadowOf(activity).nextStartedActivityForResult
        assertEquals(app.packageName + ".MY_COLLECTION", collection.intent.action)
        assertEquals(DeleteNavigation.DELETE, collection.intent.getSerializableExtra("deleteNavigation"))
    }
}
