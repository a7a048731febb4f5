/*
 * Robolectric tests of two AR screens. The first sets the edit type to MODEL_3D and launches
 * ArEditScreenActivity on a card image URI. After the main looper has run past the model's delay,
 * it checks that the card's qrNode has one child whose renderable is a Sceneform ModelRenderable.
 * The second launches ArPreviewActivity and checks that its first content child is a
 * ConstraintLayout.
 */
package com.elsadex.instaxsquarelink.ui.ralnelio

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.jalnetec.display.PrintContentType
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArEditScreenActivityTest {

    @Test
    fun threeDDecorationIsPlacedOnTheCard() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // currentEditType belongs to the class, not the instance, so it has to be set before
        // buildActivity; setup() runs onCreate, and onCreate is where the activity can read it.
        ArEditScreenActivity.currentEditType = PrintContentType.MODEL_3D
        val activity = Robolectric.buildActivity(
            ArEditScreenActivity::class.java,
            Intent(app, ArEditScreenActivity::class.java).putExtra("cardBitmap", "file:///card.png")
        ).setup().get()
        // The model loads 50 ms after the card is set up.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))

        // The !! fails the test if no card node was made, and single() fails unless the card has
        // exactly one child.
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
