/*
 * Both tests use editorFragment, which writes a red 32 x 32 PNG to the cache, opens the image
 * editor with print type 1 on it and returns the activity together with its printFragment. The
 * first test calls showRetryDialog with true and then false, clicking the positive button each
 * time and checking what follows. The second test turns the 3D table preference on and calls
 * applyLut3dAndSave on the same cache file. It expects a saved file and the fallback toast.
 */
package app.print

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import app.prefs.PreferenceStore
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The print rules of the edit fragments: the out-of-paper dialog and the rich-mode 3D table. */
@RunWith(RobolectricTestRunner::class)
class BaseEditFragmentTest {

    /**
     * Returned as a Pair so that callers can destructure it or drop the activity with an
     * underscore.
     */
    private fun editorFragment(): Pair<ImageEditorActivity, BaseEditFragment> {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val file = File(context.cacheDir, "card.png")
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .let { bmp -> file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val intent = Intent(context, ImageEditorActivity::class.java)
            .putExtra("printType", 1).putExtra("filePath", file.path)
        val editor = Robolectric.buildActivity(ImageEditorActivity::class.java, intent).setup().get()
        return editor to editor.printFragment
    }

    @Test
    fun outOfPaperDialogRetriesOrLeavesForTheHomeScreen() {
        val (editor, fragment) = editorFragment()

        // Retry: OK only closes the dialog, so the print can be started again.
        fragment.showRetryDialog(true)
        val retry = ShadowAlertDialog.getLatestAlertDialog()
        // The message is compared with the string resource rather than literal text, so it follows
        // the resources.
        assertEquals(editor.getString(R.string.run_out_of_paper), shadowOf(retry).message.toString())
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The click's effects are posted to the main looper; idling runs them before isShowing is
        // checked.
        ShadowLooper.idleMainLooper()
        assertFalse(retry.isShowing)

        // Without retry the home screen opens instead.
        fragment.showRetryDialog(false)
        // getLatestAlertDialog returns the most recently shown dialog, so this is the second
        // dialog, not the dismissed first one.
        val leave: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // nextStartedActivity takes the first intent the shadow recorded; if none was started it
        // is null and the dereference fails.
        assertEquals(TopScreenActivity::class.java.name, shadowOf(editor).nextStartedActivity.component?.className)
    }

    @Test
    fun richModeWithoutLicencePrintsTheNaturalImage() {
        val (_, fragment) = editorFragment()
        // commit() stores the flag synchronously, before applyLut3dAndSave reads it.
        PreferenceStore.instance.preferences.edit().putBoolean("is3dLUTOn", true).commit()
        // The same path editorFragment wrote to, since both use the cache directory and
        // "card.png".
        val source = File(fragment.requireContext().cacheDir, "card.png").path

        // No licence key exists, so the 3D table is refused and the print goes on unchanged.
        val printed = fragment.applyLut3dAndSave(source)

        assertTrue(File(printed).exists())
        // Compared with literal text, not a string resource, so any change to the wording breaks
        // this check.
        assertEquals("3D Lut process error. Resuming with normal print.", ShadowToast.getTextOfLatestToast())
    }
}
