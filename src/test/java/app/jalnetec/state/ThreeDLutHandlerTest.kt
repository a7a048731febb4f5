/*
 * Opens the image editor with print type 1 on a blue 32 x 32 card and lays the card view out at
 * 320 x 320. It turns the 3D table preference off and feeds the crop callback a print request,
 * then runs the main looper. The request's lambda captures the PrintedImageData it is given. The
 * test checks that the source path is printed as it is, that the table flag is false, that no
 * toast appeared and that no log line carries the licence error code.
 */
package app.jalnetec.state

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.crop.CropPrintCallback
import app.prefs.PreferenceStore
import app.simpleprint.PrintRequest
import app.simpleprint.SimplePrintFragment
import com.elsadex.instaxsquarelink.model.PrintedImageData
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The "natural" print mode: the card is printed without the licence-gated 3D colour table. */
@RunWith(RobolectricTestRunner::class)
class ThreeDLutHandlerTest {

    /**
     * Scans every log line Robolectric has captured during this test for that error code text.
     */
    private fun licenceErrorLogged() = ShadowLog.getLogs().any { it.msg.contains("err code: 2502") }

    @Test
    fun naturalModePrintsTheImageWithoutTheTable() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val source = File(context.cacheDir, "card.png")
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .let { bmp -> source.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val intent = Intent(context, ImageEditorActivity::class.java)
            .putExtra("printType", 1).putExtra("filePath", source.path)
        val editor = Robolectric.buildActivity(ImageEditorActivity::class.java, intent).setup().get()
        // The cast throws ClassCastException if print type 1 gives the activity a different
        // fragment.
        val fragment = editor.printFragment as SimplePrintFragment
        fragment.cardImageView.sourceUri = Uri.fromFile(source)
        // The card's overlays (the QR code) are drawn at their measured size.
        val card = fragment.weldevikCardView
        // Without measure and layout the view keeps a zero size; EXACTLY fixes both sides at 320
        // px.
        val exactly = View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY)
        card.measure(exactly, exactly)
        card.layout(0, 0, 320, 320)
        // commit() writes synchronously, so the value is stored before is3dLutOn is read on the
        // next lines.
        PreferenceStore.instance.preferences.edit().putBoolean("is3dLUTOn", false).commit()

        var printed: PrintedImageData? = null
        // The flag is passed as read at this moment; the lambda stores whatever PrintedImageData
        // the request hands back.
        val request = PrintRequest({ data: PrintedImageData -> printed = data }, fragment, PreferenceStore.instance.is3dLutOn, source.path, null)
        // The crop wider than the card (width -1 against an unmeasured card) hands the source on.
        CropPrintCallback(fragment.weldevikCardView, true, fragment.cardImageView, false, request)
            .onBitmapCropped(Uri.fromFile(source), -1, -1)
        // Runs the work the callback posted to the main thread, so printed is set before the
        // assertions.
        ShadowLooper.idleMainLooper()

        // printed!! throws NullPointerException if the callback never delivered a result.
        assertEquals(source.path, printed!!.printImagePath)
        assertFalse(printed!!.is3DLutApplied)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertFalse(licenceErrorLogged())
    }
}
