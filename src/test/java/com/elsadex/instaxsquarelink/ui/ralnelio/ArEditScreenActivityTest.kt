package com.elsadex.instaxsquarelink.ui.ralnelio

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.ar.PreviewItem
import app.ar.QrPosition
import app.jalnetec.display.PrintContentType
import app.ralnelio.ArEditActionDispatcher
import com.elsadex.instaxsquarelink.model.RalneLioDataModel
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ArEditScreenActivityTest {

    @Test
    fun editorStartsFromTheCardAndHandsItsModelToTheImageEditor() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val card = File(app.cacheDir, "card.png")
        card.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val cardUri = Uri.fromFile(card).toString()
        // The picker sets the type before it opens the editor.
        ArEditScreenActivity.currentEditType = PrintContentType.BUBBLE
        val controller = Robolectric.buildActivity(
            ArEditScreenActivity::class.java,
            Intent(app, ArEditScreenActivity::class.java).putExtra("cardBitmap", cardUri)
        ).setup()
        val activity = controller.get()
        assertTrue(ArEditScreenActivity.isActivityReady)
        assertEquals(cardUri, activity.imageUrl)

        // A QR position picked in its list moves the QR code and is what the print keeps.
        ArEditActionDispatcher(activity, 10).invoke(PreviewItem(0, QrPosition.TOP))
        activity.binding.nextButton.performClick()

        val editor = shadowOf(activity).nextStartedActivity
        assertEquals(ImageEditorActivity::class.java.name, editor.component!!.className)
        assertEquals(2, editor.getIntExtra("printType", -1))
        assertEquals(cardUri, editor.getStringExtra("filePath"))
        @Suppress("DEPRECATION")
        val model = editor.getSerializableExtra("ralneLioDataModel") as RalneLioDataModel
        assertEquals(PrintContentType.BUBBLE, model.arType)
        assertEquals(QrPosition.TOP, model.qrImagePosition)
        assertTrue(File(Uri.parse(model.imagePath).path!!).isFile)

        controller.destroy()
        assertFalse(ArEditScreenActivity.isActivityReady)
    }

    @Test
    fun threeDDecorationIsPlacedOnTheCard() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        ArEditScreenActivity.currentEditType = PrintContentType.MODEL_3D
        val activity = Robolectric.buildActivity(
            ArEditScreenActivity::class.java,
            Intent(app, ArEditScreenActivity::class.java).putExtra("cardBitmap", "file:///card.png")
        ).setup().get()
        // The model loads 50 ms after the card is set up.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))

        val card = activity.threeDModelAndSketchEditor.qrNode!!
        val model = card.children.single().renderable
        assertTrue(model is com.google.ar.sceneform.rendering.ModelRenderable)
    }

    @Test
    fun arPreviewShowsItsLayout() {
        val activity = Robolectric.buildActivity(ArPreviewActivity::class.java).setup().get()
        val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!
        assertTrue(content.getChildAt(0) is androidx.constraintlayout.widget.ConstraintLayout)
    }
}
