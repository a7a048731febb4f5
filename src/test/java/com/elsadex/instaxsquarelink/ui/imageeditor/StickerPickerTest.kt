package com.elsadex.instaxsquarelink.ui.imageeditor

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.databinding.BottomMenuBinding
import app.simpleprint.SimplePrintFragment
import com.elsadex.instaxsquarelink.R
import bluetooth.service.BluetoothService
import bluetooth.service.StandInPrinterLink
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaMyCollectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPaint
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

/** The editor's text and sticker slot: emoji and stickers picked from the icon collection, printed, then deleted. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StickerPickerTest.EmojiFontPaint::class, StickerPickerTest.StartIfNeededActivity::class])
class StickerPickerTest {

    /** A phone's emoji font: the host's legacy Paint has no glyphs at all. */
    @Implements(Paint::class)
    class EmojiFontPaint : ShadowPaint() {
        @Implementation
        fun hasGlyph(text: String): Boolean = text.isNotEmpty()
    }

    /** Robolectric drops startActivityIfNeeded; a phone starts the activity, as startActivityForResult does. */
    @Implements(Activity::class)
    class StartIfNeededActivity : ShadowActivity() {
        @RealObject
        lateinit var activity: Activity

        @Implementation
        fun startActivityIfNeeded(intent: Intent, requestCode: Int, options: Bundle?): Boolean {
            activity.startActivityForResult(intent, requestCode, options)
            return true
        }
    }

    private fun laidOut(list: RecyclerView) = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        layout(0, 0, 900, 1600)
    }

    /** Taps [entry] of the slot's list, then [item] of the collection's grid; the pick comes back to the editor. */
    private fun pick(editor: ImageEditorActivity, entry: Int, item: Int): MideNiaMyCollectionActivity {
        laidOut(editor.toolbarMenuFragment.correctionMenu!!.binding.rvCollageMask).findViewHolderForAdapterPosition(entry)!!.itemView.performClick()
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(106, started.requestCode)
        val picker = Robolectric.buildActivity(MideNiaMyCollectionActivity::class.java, started.intent).setup().get()
        assertEquals(entry - 1, picker.categoryAdapter.index)
        laidOut(picker.binding.itemRecyclerView).findViewHolderForAdapterPosition(item)!!.itemView.performClick()
        StandInPrinterLink.await { picker.isFinishing }
        shadowOf(editor).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return picker
    }

    @Test
    fun emojiAndStickerArePlacedOnTheCardAndPrinted() {
        val (device, printer) = StandInPrinterLink.attach()
        val service = BluetoothService.instance
        service.btcService.listener = service
        service.btcService.connect(device)
        StandInPrinterLink.await { service.printerInfo != null }
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val photo = File(context.cacheDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val editor = Robolectric.buildActivity(ImageEditorActivity::class.java,
            Intent(context, ImageEditorActivity::class.java).putExtra("printType", 1).putExtra("filePath", photo.path)).setup().get()
        val card = editor.printFragment as SimplePrintFragment
        StandInPrinterLink.await { !card.isBusy }

        // The text and sticker slot lists a speech bubble, then the collection's tabs.
        (editor.toolbarMenuFragment.getBinding().holder as BottomMenuBinding).firstLayout.performClick()
        assertEquals(6, editor.toolbarMenuFragment.correctionMenu!!.binding.rvCollageMask.adapter!!.itemCount)

        // Entry 1 opens the emoji tab; its first emoji is drawn into a picture for the card.
        val emojiPicker = pick(editor, 1, 0)
        assertEquals(6, emojiPicker.binding.itemRecyclerView.adapter!!.itemCount)
        // Entry 2 opens the first sticker pack; its first sticker's parts are saved from the assets.
        pick(editor, 2, 0)
        assertTrue(File(context.filesDir, "StickerIcons/season/edit/1_edit.png").exists())

        val icons = editor.fgIconEditor.items
        assertEquals(listOf(0, 1), icons.map { it.index })
        assertEquals("1", icons[1].tag)
        assertEquals(2, card.weldevikCardView.fGIconsLayout.childCount)

        // The print button ignores taps within a second of the clock's start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        editor.binding.printButton.performClick()
        StandInPrinterLink.await { printer.printed >= 1 }
        assertTrue(printer.imageSize > 0)

        // A touch selects the sticker again; its delete control asks first, and OK removes it from the card.
        icons[1].view.findViewById<View>(R.id.image_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        icons[1].view.findViewById<View>(R.id.main_controls).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(0), editor.fgIconEditor.items.map { it.index })
        assertEquals(1, card.weldevikCardView.fGIconsLayout.childCount)
        // The print run (status polls until the page is out) ends here, not on the next test's link.
        StandInPrinterLink.await { !editor.isPrinting }
    }
}
