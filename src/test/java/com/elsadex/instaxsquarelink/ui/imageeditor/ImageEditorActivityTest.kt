package com.elsadex.instaxsquarelink.ui.imageeditor

import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.api.StandIn
import app.ar.config.WeldevikRepository
import app.collage.CollagePrintFragment
import app.collage.TemplateEditFragment
import app.jalnetec.display.PrintMode
import app.jalnetec.display.RalneLioStatus
import app.jalnetec.state.FilterMode
import app.imageeditor.ui.PrintUrlResponseHandler
import app.prefs.PreferenceKeys
import app.prefs.PreferenceStore
import app.printer2.ServerEnvironment
import app.print.PrintType
import app.simpleprint.SimplePrintFragment
import bluetooth.service.BluetoothService
import bluetooth.service.StandInPrinterLink
import com.elsadex.instaxsquarelink.api.responsemodel.GetUpdateNetworkPrintUrlResponse
import com.elsadex.instaxsquarelink.model.PrintedImageData
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import com.elsadex.instaxsquarelink.ui.settings.BluetoothConnectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The editor as its starters open it: the edit fragment per print type, a filter, a print. */
@RunWith(RobolectricTestRunner::class)
class ImageEditorActivityTest {

    private fun photo(): String {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val file = File(context.cacheDir, "photo.png")
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    private fun open(configure: Intent.() -> Unit): ImageEditorActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), ImageEditorActivity::class.java).apply(configure)
        return Robolectric.buildActivity(ImageEditorActivity::class.java, intent).setup().get()
    }

    @Test
    fun eachPrintTypeGetsItsEditFragment() {
        val path = photo()
        // The editable collage choice: layout index 2.
        val collage = open { putExtra("printType", 0); putExtra("templateIndex", 2); putExtra("networkPrint", false) }
        assertTrue(collage.printFragment is CollagePrintFragment)
        assertEquals(PrintMode.COLLAGE, collage.printType)
        assertEquals(2, ImageEditorActivity.templateId)

        // The printer camera's photo.
        val camera = open { putExtra("printType", 1); putExtra("filePath", path); putExtra("weldevikCamera", true) }
        val simple = camera.printFragment as SimplePrintFragment
        assertTrue(simple.fromWeldevikCamera)
        assertEquals(path, simple.sourceUri?.path)

        // A frame template (editable frame print or a video frame).
        val frame = open { putExtra("printType", 4); putExtra("templateIndex", 1); putExtra("filePath", path) }
        assertTrue(frame.printFragment is TemplateEditFragment)

        // A network print opened from the web page.
        val web = open {
            putExtra("printType", 5); putExtra("filePath", path); putExtra("networkServerUid", "uid-1")
            putExtra("isPrintFromWeb", true)
        }
        assertEquals(PrintType.NETWORK_PRINT, (web.printFragment as SimplePrintFragment).printType)
        assertTrue(web.isNetworkPrint)
    }

    /** As the inbox opens a new network print: layout 0 with the picked photo. */
    @Test
    fun stickerMenuBackReturnsToImageEditing() {
        val activity = open { putExtra("printType", 1); putExtra("filePath", photo()) }
        // Nothing in this editor adds a sticker yet (its item layout is a placeholder): a sticker
        // view with the image and frame that the menu reads is picked, as a tap on one would.
        val sticker = android.widget.FrameLayout(activity).apply {
            addView(android.widget.ImageView(activity).apply { id = 2131362606 })
            addView(android.widget.FrameLayout(activity).apply { id = 2131362553 })
        }
        activity.enterFgIconEditMode(app.overlay.IconItem(activity, sticker, "", 4, null))
        ShadowLooper.idleMainLooper()
        activity.fgIconEditToolbarFragment.requireView().findViewById<android.view.View>(2131362045).performClick()

        assertEquals(app.imageeditor.ui.EditModeKind.IMAGE_EDIT_MODE, activity.editMode)
        assertTrue(activity.fgIconEditToolbarFragment.isHidden && !activity.toolbarMenuFragment.isHidden)
        assertEquals(null, activity.fgIconEditor.selectedItem)
    }

    @Test
    fun rotateScaleButtonsTurnTheTextAQuarterAndResetIt() {
        val activity = open { putExtra("printType", 1); putExtra("filePath", photo()) }
        activity.textEditor.addTextView("Hello", app.text.MessageBuilder(0), false)
        ShadowLooper.idleMainLooper()
        activity.enterTextEditMode()
        // What the text menu's rotate/scale option does.
        activity.textEditMenuFragment.setEditMode(app.imageeditor.ui.ChangeModeType.CHANGE_SCALE_POS_MODE)
        val panel = activity.textEditMenuFragment.textEditOptionsMenu.seekbarsPanel
        val box = activity.textEditor.activeView!!.findViewById<android.view.View>(com.elsadex.instaxsquarelink.R.id.text_resize_ll)
        val laidOutX = box.x

        repeat(2) { panel.cancelButton.performClick() }
        assertEquals(180f, box.rotation, 0f)
        panel.cancelButton.performClick()
        assertEquals(-90f, box.rotation, 0f)
        box.x = laidOutX + 40f
        panel.applyButton.performClick()
        assertEquals(0f, box.rotation, 0f)
        assertEquals(laidOutX, box.x, 0f)
    }

    private fun openNetworkCollage() = open {
        putExtra("printType", 0); putExtra("networkPrint", true); putExtra("templateIndex", 0)
        putExtra("filePath", Uri.fromFile(File(photo())).toString()); putExtra("isFromInbox", true)
    }

    @Test
    fun networkCollageOpensWithThePassedPhotoInItsCell() {
        val editor = openNetworkCollage()
        val collage = editor.printFragment as CollagePrintFragment
        // The cell's crop view loads the photo on its own thread; then the collage can be printed.
        StandInPrinterLink.await { collage.hasChanges() }
        assertTrue(editor.confirmPrintable())
    }

    @Test
    fun filterReachesTheCard() {
        val editor = open { putExtra("printType", 1); putExtra("filePath", photo()) }
        editor.applyFilter(FilterMode.MONOCHROME)
        assertEquals(FilterMode.MONOCHROME, (editor.printFragment as SimplePrintFragment).filterType)
        assertTrue(editor.hasUnsavedEdits(false, true, true))
    }

    @Test
    fun printWithoutPrinterOpensTheConnectionScreen() {
        BluetoothService.instance.connected = false
        val editor = open { putExtra("printType", 1); putExtra("filePath", photo()) }
        editor.handlePrintClick()
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(BluetoothConnectionActivity::class.java.name, started.intent.component?.className)
        assertEquals(1002, started.requestCode)
    }

    @Test
    fun printedImageIsKeptInThePrintHistory() {
        val editor = open { putExtra("printType", 1); putExtra("filePath", photo()) }
        editor.printedImageData = PrintedImageData(photo(), null)
        var savedUid = -1
        editor.saveImagesForHistory(RalneLioStatus.NONE) { savedUid = it.imageHistoryEntity.uid }

        assertTrue(savedUid > 0)
        val dao = WeldevikRepository.instance.weldevikDataBase.imageHistoryDao()
        val cursor = dao.database.query("SELECT image_path, image_type FROM ImageHistory WHERE uid = ?", arrayOf<Any>(savedUid))
        cursor.use {
            assertTrue(it.moveToFirst())
            assertTrue(File(it.getString(0)).exists())
            assertEquals(0, it.getInt(1))
        }
    }

    @Test
    fun printSendsTheCardToThePrinterAndKeepsItInTheHistory() {
        val (device, printer) = StandInPrinterLink.attach()
        val service = BluetoothService.instance
        service.btcService.listener = service
        service.btcService.connect(device)
        StandInPrinterLink.await { service.printerInfo != null }

        val editor = open { putExtra("printType", 1); putExtra("filePath", photo()) }
        // The card's crop view loads the photo on its own thread: the card is ready when it is no longer busy.
        StandInPrinterLink.await { !(editor.printFragment as SimplePrintFragment).isBusy }
        val dao = WeldevikRepository.instance.weldevikDataBase.imageHistoryDao()
        fun historyRows() = dao.database.query("SELECT COUNT(*) FROM ImageHistory", arrayOf()).use {
            it.moveToFirst(); it.getInt(0)
        }
        val before = historyRows()

        editor.handlePrintClick()
        StandInPrinterLink.await { printer.printed >= 1 }

        // The whole print image went over the link (its last chunk padded to the printer's chunk
        // size), with the light pattern before it.
        assertTrue(printer.imageSize > 0)
        assertTrue(printer.image.size() >= printer.imageSize)
        assertTrue(printer.ledPatternFrames >= 1)
        StandInPrinterLink.await { historyRows() == before + 1 }
    }

    @Test
    fun networkCollageIsUploadedAndPublished() {
        val server = StandIn.start()
        try {
            StandIn.actAs("phone-1")
            PreferenceStore.instance.preferences.edit().putString(PreferenceKeys.ACCOUNT_KEY, "fcm-1").commit()
            val editor = openNetworkCollage()
            val collage = editor.printFragment as CollagePrintFragment
            // The cell's crop view loads the photo on its own thread, then takes the cell's aspect.
            StandInPrinterLink.await {
                collage.hasChanges() && (collage.imageViews[0] as CustomImageView).cropView?.cropImageView?.drawable != null
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

            // The print button ignores taps within a second of the clock's start.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
            editor.binding.printButton.performClick()
            StandInPrinterLink.await { shadowOf(editor).peekNextStartedActivityForResult() != null }

            // Each image went to its upload slot and the print was published with them.
            val print = server.print(ImageEditorActivity.messageId!!)
            assertEquals(1, print.slots.size)
            assertTrue(server.blobs.containsKey(print.uid + "/" + print.slots[0]))
            assertEquals(1, print.images.size)
            // Its link is what the phone then shares.
            val shared = shadowOf(editor).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(ServerEnvironment.PROD.url + print.uid))
        } finally {
            StandIn.stop(server)
        }
    }

    @Test
    fun publishedPrintLinkIsSharedThroughTheChooserWhichRecordsTheChosenApp() {
        val editor = openNetworkCollage()
        ImageEditorActivity.networkPrintUid = "uid-7"
        val image = Uri.fromFile(File(photo())).toString()
        // The server's answer to the publish: the print's link.
        PrintUrlResponseHandler(editor, image, image, arrayListOf(Pair(Uri.parse(image), 0)), 0, "T1")
            .invoke(GetUpdateNetworkPrintUrlResponse("https://example.org/uid-7", null, 0))
        StandInPrinterLink.await { shadowOf(editor).peekNextStartedActivityForResult() != null }

        val chooser = shadowOf(editor).nextStartedActivityForResult
        assertEquals(107, chooser.requestCode)
        val shared = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://example.org/uid-7"))
        // The system tells ApplicationSelectorReceiver the app the user chose.
        val chat = ApplicationInfo().apply { packageName = "org.example.chat"; nonLocalizedLabel = "Chat" }
        shadowOf(editor.packageManager).installPackage(PackageInfo().apply { packageName = chat.packageName; applicationInfo = chat })
        chooser.intent.getParcelableExtra<IntentSender>(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER)!!.sendIntent(
            editor, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName(chat.packageName, "Share")), null, null
        )
        ShadowLooper.idleMainLooper()
        assertEquals("Chat", ImageEditorActivity.messageApp)
    }
}
