/*
 * Checks the print history list and its preview against rows written straight into the
 * WeldevikRepository database. print creates a small file and an ImageHistory row for it, and the
 * list activity reads those rows. The preview is opened from the intent that the list starts
 * through DelegatingHandler. The preview keeps two static flags, isDeleted and needsRefresh, that
 * outlive any one activity, so setUp clears them and turns off the guidance video before each
 * test. The AR reprint tests instead build PrintHistoryModel objects by hand, which decides which
 * AR rows exist.
 */
package com.elsadex.instaxsquarelink.ui.print_history

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.ar.config.WeldevikRepository
import app.bridge.DelegatingHandler
import app.db.entity.ImageHistoryEntity
import app.db.entity.PrintHistoryModel
import app.db.entity.RalneLioEntitiesModel
import app.db.entity.RalneLioEntity
import app.prefs.PreferenceStore
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.Date

/** The print history list and its preview (reprint, delete). */
@RunWith(RobolectricTestRunner::class)
class ImageHistoryTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use asks for the singleton afresh instead of holding one from
     * construction.
     */
    private val repository get() = WeldevikRepository.getInstance()

    @Before
    fun setUp() {
        // The preview's first-run guidance video is not part of these tests.
        PreferenceStore.getInstance().preferences.edit().putBoolean("isUpGuidanceRequired", false).commit()
        // These flags are static and shared by all tests. A true left over from an earlier test
        // would change how the list behaves on resume.
        ImageHistoryPreviewActivity.isDeleted = false
        ImageHistoryPreviewActivity.needsRefresh = false
    }

    /**
     * Writes 8 bytes so the path names an existing file. It then inserts a row with the given
     * print time and image type, and returns the path for comparing with the list.
     */
    private fun print(name: String, printedAt: Long, imageType: Int = 0): String {
        val file = File(app.filesDir, name).apply { writeBytes(ByteArray(8)) }
        repository.insertImageHistory(ImageHistoryEntity(0, file.absolutePath, null, Date(printedAt), 0, imageType))
        return file.absolutePath
    }

    @Test
    fun listsPrintsNewestFirstWithoutOtherImageTypes() {
        val older = print("older.png", 1_000)
        val newer = print("newer.png", 2_000)
        // imageType 2 marks another kind of image. Although it is the newest row, it must stay out
        // of the list.
        print("sketch.png", 3_000, imageType = 2)

        val activity = Robolectric.buildActivity(ImageHistoryActivity::class.java).setup().get()

        // Only the type-0 rows are listed, ordered by print time: 2_000 before 1_000.
        assertEquals(listOf(newer, older), activity.historyItems.map { it.imageHistoryEntity.imagePath })
        assertEquals(View.VISIBLE, (activity.binding.multiGrid as RecyclerView).visibility)
    }

    @Test
    fun deletingFromThePreviewNeedsTheConfirmationAndRefreshesTheList() {
        print("only.png", 1_000)
        val history = Robolectric.buildActivity(ImageHistoryActivity::class.java).setup()
        // Takes the place of a tap on row 0, with the activity and 27 passed as given. The preview
        // intent it starts is then read from the history activity's shadow.
        DelegatingHandler(history.get(), 27).onHistoryItemSelected(0, true)
        val previewIntent = shadowOf(history.get()).nextStartedActivity
        val preview = Robolectric.buildActivity(ImageHistoryPreviewActivity::class.java, previewIntent).setup().get()

        preview.binding.deleteButton.performClick()
        // The first tap only opens the confirmation, so the row is still in the table.
        assertEquals(1, repository.weldevikDataBase.query("SELECT uid FROM ImageHistory", null).use { it.count })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper for a second lets the work that OK starts run to its end before
        // the flags are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertTrue(ImageHistoryPreviewActivity.needsRefresh)
        assertTrue(preview.isFinishing)
        // A pause and resume is where the list picks up the deletion. After it, the list is empty
        // and isDeleted is false again.
        history.pause().resume()
        assertTrue(history.get().historyItems.isEmpty())
        assertFalse(ImageHistoryPreviewActivity.isDeleted)
    }

    @Test
    fun theDeleteConfirmationCanBeCancelled() {
        print("kept.png", 1_000)
        val history = Robolectric.buildActivity(ImageHistoryActivity::class.java).setup()
        DelegatingHandler(history.get(), 27).onHistoryItemSelected(0, true)
        val preview = Robolectric.buildActivity(ImageHistoryPreviewActivity::class.java, shadowOf(history.get()).nextStartedActivity).setup().get()

        preview.binding.deleteButton.performClick()
        val confirmation = ShadowDialog.getLatestDialog() as AlertDialog
        // The confirmation must be cancelable. Its negative button then closes it without touching
        // the row or the preview.
        assertTrue(shadowOf(confirmation).isCancelable)
        confirmation.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertFalse(confirmation.isShowing)
        assertFalse(preview.isFinishing)
        assertEquals(1, repository.weldevikDataBase.query("SELECT uid FROM ImageHistory", null).use { it.count })
    }

    @Test
    fun reprintOfAnArPrintOpensTheEditorWithItsArData() {
        val path = File(app.filesDir, "ar.png").apply { writeBytes(ByteArray(8)) }.absolutePath
        // uid 7 links this history row to the AR row below, whose last argument is also 7. Image
        // type 1 is used here, unlike the 0 of the plain prints above.
        val entity = ImageHistoryEntity(7, path, null, Date(), 0, 1)
        // arModelType 5 is a sketch icon print.
        val ar = RalneLioEntity(1, "uid-1", null, null, "", 5, true, null, "white", null, 0, 0, 0, 7)
        // Only the first of the seven slots in RalneLioEntitiesModel is filled; the rest are null.
        val model = PrintHistoryModel(entity, RalneLioEntitiesModel(ar, null, null, null, null, null, null))
        val intent = Intent(app, ImageHistoryPreviewActivity::class.java).putExtra("image_history_entity", model)
        val preview = Robolectric.buildActivity(ImageHistoryPreviewActivity::class.java, intent).setup().get()

        preview.binding.printButton.performClick()

        val editor = shadowOf(preview).nextStartedActivity
        assertEquals(ImageEditorActivity::class.java.name, editor.component!!.className)
        // The preview opens the editor with printType 2, the history flag and the AR data model as
        // extras.
        assertEquals(2, editor.getIntExtra("printType", -1))
        assertTrue(editor.getBooleanExtra("isFromImageHistory", false))
        assertTrue(editor.hasExtra("ralneLioDataModel"))
    }

    @Test
    fun reprintOfAnArTextPrintWithoutItsTextShowsTheAlertAndOpensNothing() {
        val path = File(app.filesDir, "ar.png").apply { writeBytes(ByteArray(8)) }.absolutePath
        val entity = ImageHistoryEntity(7, path, null, Date(), 0, 1)
        // arModelType 4 is a text print; its text row is missing.
        val ar = RalneLioEntity(1, "uid-1", null, null, "", 4, true, null, "white", null, 0, 0, 0, 7)
        val model = PrintHistoryModel(entity, RalneLioEntitiesModel(ar, null, null, null, null, null, null))
        val intent = Intent(app, ImageHistoryPreviewActivity::class.java).putExtra("image_history_entity", model)
        val preview = Robolectric.buildActivity(ImageHistoryPreviewActivity::class.java, intent).setup().get()

        preview.binding.printButton.performClick()

        // The alert is the only outcome, and no activity is started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(preview).nextStartedActivity)
    }

    @Test
    fun aPreviewWithoutItsHistoryRowShowsError1217() {
        // Built with no extras at all, so there is no history model to show. The error dialog
        // appears and the screen stays open.
        val preview = Robolectric.buildActivity(ImageHistoryPreviewActivity::class.java).setup().get()

        assertNotNull(ShadowDialog.getLatestDialog())
        assertFalse(preview.isFinishing)
    }
}
