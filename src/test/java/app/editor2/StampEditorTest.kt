/*
 * These Robolectric tests cover StampEditor, with OpenCV loaded before each test. The cut-out must
 * keep the figure under the image centre and make the rest transparent, whichever way ink and
 * paper contrast. A blank image must keep its pixels. Colour changes must move through an undo and
 * redo history. Each image is a 100 x 80 bitmap with an optional 60 x 40 ink block at (20, 20), so
 * the centre (50, 40) lies in the block and (2, 2) lies on the paper.
 */
package app.editor2

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.android.OpenCVLoader
import org.robolectric.RobolectricTestRunner

/** The stamp editor's OpenCV cut-out and its undo/redo history. */
@RunWith(RobolectricTestRunner::class)
class StampEditorTest {
    @Before
    fun loadOpenCv() {
        // StampEditor's OpenCV calls need the native library; each test stops here if it can't be
        // loaded.
        assertTrue(OpenCVLoader.initDebug())
    }

    private fun drawing(paper: Int, ink: Int?): Bitmap {
        val bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888)
        // Filled pixel by pixel: Robolectric's legacy canvas doesn't paint into bitmaps.
        bitmap.eraseColor(paper)
        // Writes the 60 x 40 block starting at x 20, y 20, covering x 20 to 79 and y 20 to 59.
        if (ink != null) bitmap.setPixels(IntArray(60 * 40) { ink }, 0, 60, 20, 20, 60, 40)
        return bitmap
    }

    private fun editor(image: Bitmap): StampEditor {
        val whole = Rect(0, 0, image.width, image.height)
        return StampEditor(image, whole, whole, image)
    }

    @Test
    fun theFigureUnderTheCentreIsKeptWhicheverWayItContrasts() {
        for ((paper, ink) in listOf(Color.WHITE to Color.BLACK, Color.BLACK to Color.WHITE)) {
            val stamp = editor(drawing(paper, ink)).stampImage
            // A corner pixel with alpha 0 shows that the paper was removed, both for dark ink on
            // white and for light ink on black.
            assertEquals(0, Color.alpha(stamp.getPixel(2, 2)))
            assertEquals(ink, stamp.getPixel(50, 40))
        }
    }

    @Test
    fun aBlankPhotoHasNoBackgroundToRemove() {
        val editor = editor(drawing(Color.WHITE, null))
        // With no figure, the corner keeps its white paper instead of turning transparent.
        assertEquals(Color.WHITE, editor.stampImage.getPixel(0, 0))
        // The clean-up step is sized from the largest shape: here the whole 100 x 80 area.
        editor.mode = 1
        // 100 * 80 / 50 gives a stroke width of 160.
        assertEquals(100 * 80 / 50, editor.strokeWidth)
    }

    @Test
    fun undoAndRedoWalkTheColourHistory() {
        val editor = editor(drawing(Color.WHITE, Color.BLACK))
        assertFalse(editor.hasChanges())
        assertTrue(editor.undoHistory.isEmpty())

        editor.applyColor("#FF0000")
        // Applying the same colour twice leaves one history entry, not two.
        editor.applyColor("#FF0000")
        assertEquals(Color.RED, editor.stampImage.getPixel(50, 40))
        assertEquals(1, editor.undoHistory.size)
        assertTrue(editor.hasChanges())

        editor.undo()
        assertEquals(Color.BLACK, editor.stampImage.getPixel(50, 40))
        // Undo also resets the chosen colour to none, besides restoring the black pixels.
        assertEquals(null, editor.color)
        assertTrue(editor.canRedo())

        editor.redo()
        assertEquals(Color.RED, editor.stampImage.getPixel(50, 40))
        // Redo uses up the only undone step, so nothing is left to redo.
        assertFalse(editor.canRedo())
    }
}
