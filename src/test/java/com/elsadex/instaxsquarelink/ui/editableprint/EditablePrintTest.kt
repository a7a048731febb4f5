/*
 * Walks the editable-print screens with Robolectric and checks the intent that each tap starts.
 * The menu's collage button leads to the collage grid, whose second cell starts
 * ImageEditorActivity with a print type and template index. The frame grid's second cell starts
 * the image picker with a PrintTypeInfo. Before a cell is tapped, each grid is measured, laid out
 * and its looper idled by hand.
 */
package com.elsadex.instaxsquarelink.ui.editableprint

import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.jalnetec.display.PrintMode
import app.preview.PrintTypeInfo
import com.elsadex.instaxsquarelink.ui.imagepicker.ImageAndVideoSelectionActivity
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Editable print: the menu, and the collage choice that opens the editor with its layout. */
@RunWith(RobolectricTestRunner::class)
class EditablePrintTest {

    @Test
    fun collageChoiceOpensTheEditorWithItsLayout() {
        val menu = Robolectric.buildActivity(EditablePrintMenuActivity::class.java).setup().get()
        menu.findViewById<android.view.View>(R.id.btnPrintFromMyCollage).performClick()
        val select = shadowOf(menu).nextStartedActivity
        assertEquals(EditablePrintCollageSelectActivity::class.java.name, select.component?.className)

        val grid = Robolectric.buildActivity(EditablePrintCollageSelectActivity::class.java, select).setup().get()
        val list = grid.findViewById<RecyclerView>(R.id.collage_recycler_view)
        // Unspecified measure specs and a 1080x1920 layout give the list a size, so it binds view
        // holders; without them findViewHolderForAdapterPosition(1) would find nothing.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        ShadowLooper.idleMainLooper()
        assertTrue(list.adapter!!.itemCount > 1)
        // Position 1 is the second cell, which is why templateIndex is expected to be 1.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val editor = shadowOf(grid).nextStartedActivity
        assertEquals(ImageEditorActivity::class.java.name, editor.component?.className)
        // The -1 and true defaults make a missing extra fail each check.
        assertEquals(0, editor.getIntExtra("printType", -1))
        assertEquals(1, editor.getIntExtra("templateIndex", -1))
        assertFalse(editor.getBooleanExtra("networkPrint", true))
    }

    @Test
    fun frameChoiceAsksForThePhotoOfThatTemplate() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Both image-reading permissions are granted, so the grid opens whichever one the code
        // checks.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val grid = Robolectric.buildActivity(EditablePrintFrameSelectActivity::class.java).setup().get()
        val list = grid.findViewById<RecyclerView>(R.id.frame_recycler_view)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        ShadowLooper.idleMainLooper()
        assertTrue(list.adapter!!.itemCount > 1)
        // Taps within a second of the clock's start are ignored.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        // Two seconds on the clock put this tap past that ignored first second.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Runs what the click posted to the main looper before the started intent is read.
        ShadowLooper.idleMainLooper()

        val picker = shadowOf(grid).nextStartedActivity
        assertEquals(ImageAndVideoSelectionActivity::class.java.name, picker.component?.className)
        val info = picker.getParcelableExtra<PrintTypeInfo>("paramPrintTypeInfo")!!
        assertEquals(PrintMode.TEMPLATE, info.printMode)
        assertEquals(1, info.templateIndex)
    }
}
