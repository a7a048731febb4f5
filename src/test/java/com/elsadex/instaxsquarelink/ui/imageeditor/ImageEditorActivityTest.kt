package com.elsadex.instaxsquarelink.ui.imageeditor

import analytics.AnalyticsEvent
import analytics.WeldevikAnalytics
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.ar.config.WeldevikRepository
import app.bluetooth.PrinterStatus
import app.collage.CollagePrintFragment
import app.collage.TemplateEditFragment
import app.databinding.BottomMenuBinding
import app.imageeditor.ui.ChangeModeType
import app.jalnetec.display.PrintMode
import app.jalnetec.display.RalneLioStatus
import app.jalnetec.state.FilterMode
import app.imageeditor.ui.PrintUrlResponseHandler
import app.prefs.PreferenceStore
import app.print.PrintType
import app.simpleprint.SimplePrintFragment
import bluetooth.service.BluetoothService
import bluetooth.service.StandInPrinterLink
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.api.responsemodel.GetUpdateNetworkPrintUrlResponse
import com.elsadex.instaxsquarelink.model.PrintedImageData
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import com.elsadex.instaxsquarelink.ui.imagepicker.ImageAndVideoSelectionActivity
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import com.elsadex.instaxsquarelink.ui.settings.BluetoothConnectionActivity
import core.AppContext
import logging.AnalyticsLogger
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import printer.standin.PrinterStandIn
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/** The editor as its starters open it: the edit fragment per print type, a filter, a print. */
@RunWith(RobolectricTestRunner::class)
class ImageEditorActivityTest {

    private fun photo(name: String = "photo.png", paint: Bitmap.() -> Unit = { eraseColor(Color.BLUE) }): String {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val file = File(context.cacheDir, name)
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply(paint)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    /** The printer stand-in, linked over Bluetooth and ready. */
    private fun linkedPrinter(): PrinterStandIn {
        val (device, printer) = StandInPrinterLink.attach()
        val service = BluetoothService.instance
        service.btcService.listener = service
        service.btcService.connect(device)
        StandInPrinterLink.await { service.printerInfo != null }
        return printer
    }

    /** The image the printer received. */
    private fun printedImage(printer: PrinterStandIn): BufferedImage =
        ImageIO.read(ByteArrayInputStream(printer.image.toByteArray(), 0, printer.imageSize))

    /** A card photo opened as the camera or history opens it, loaded and ready for edits. */
    private fun openCard(path: String, printType: Int = 1): Pair<ImageEditorActivity, SimplePrintFragment> {
        val editor = open { putExtra("printType", printType); putExtra("filePath", path) }
        val card = editor.printFragment as SimplePrintFragment
        StandInPrinterLink.await { !card.isBusy }
        // The menus take their sliders' listeners a moment after they open, and ignore taps
        // within a moment of the clock's start.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        return editor to card
    }

    private fun bottomMenu(editor: ImageEditorActivity) = editor.toolbarMenuFragment.getBinding().holder as BottomMenuBinding

    /** The lists and sliders that the bottom menu's slots open. */
    private fun menuPanel(editor: ImageEditorActivity) = editor.toolbarMenuFragment.correctionMenu!!.binding

    /** Taps a slot of the bottom menu; the menu ignores taps closer than 0.2 s. */
    private fun tapSlot(slot: View) {
        slot.performClick()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        ShadowLooper.idleMainLooper()
    }

    private fun item(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    /** A finger put down at (x, y) on the view and lifted there. */
    private fun touch(view: View, x: Float = 1f, y: Float = 1f) {
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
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
        val printer = linkedPrinter()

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
    fun printThatThePrinterNeverAnswersEndsInTheErrorDialog() {
        val printer = linkedPrinter()
        // The printer takes the image but never answers the print command: the link times out,
        // a failure that carries no printer error.
        printer.silent.add(0x1080)
        val editor = open { putExtra("printType", 1); putExtra("filePath", photo()) }
        StandInPrinterLink.await { !(editor.printFragment as SimplePrintFragment).isBusy }

        editor.handlePrintClick()
        StandInPrinterLink.await { 0x1080 in printer.requests }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        StandInPrinterLink.await { !editor.isPrinting }

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(AppContext.errorMessage(editor, PrinterStatus.OPERATION_TIMEOUT, null), shadowOf(dialog).message)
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

    @Test
    fun collageOfTwoPhotosPrints() {
        val printer = linkedPrinter()
        val editor = open { putExtra("printType", 0); putExtra("templateIndex", 0); putExtra("networkPrint", false) }
        val collage = editor.printFragment as CollagePrintFragment
        // The cells take their frame border a moment after the collage opens.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))

        // Empty cells: the print asks for photos first.
        tapSlot(bottomMenu(editor).thirdLayout)
        val message = ShadowDialog.getLatestDialog()
        assertTrue(message.isShowing)
        assertEquals(editor.getString(R.string.select_image_to_proceed),
            message.findViewById<TextView>(R.id.tv_dialog_messages).text.toString())
        message.findViewById<View>(R.id.btnCancel).performClick()

        // The frame slot lists the layouts: two columns.
        tapSlot(bottomMenu(editor).secondLayout)
        val layouts = menuPanel(editor).frameList
        assertTrue(layouts.isShown)
        item(layouts, 1).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        // A tap on each cell opens the picker, and the picked photo comes back into the cell.
        val picks = listOf(photo("red.png") { eraseColor(Color.RED) }, photo("green.png") { eraseColor(Color.GREEN) })
        for ((index, path) in picks.withIndex()) {
            val cell = collage.imageViews[index] as CustomImageView
            touch(cell.cropView!!.cropImageView)
            val picker = shadowOf(editor).nextStartedActivityForResult
            assertEquals(ImageAndVideoSelectionActivity::class.java.name, picker.intent.component?.className)
            shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK,
                Intent().putExtra("image_url", Uri.fromFile(File(path)).toString()))
            StandInPrinterLink.await { cell.cropView?.cropImageView?.drawable != null }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
        assertTrue(collage.hasChanges())
        // Each cell shows its own pick: red on the left, green on the right.
        val shown = collage.imageViews.take(2).map {
            BitmapFactory.decodeFile((it as CustomImageView).getCurrentUri()!!.path).getPixel(8, 8)
        }
        assertTrue(Color.red(shown[0]) > 200 && Color.green(shown[0]) < 50)
        assertTrue(Color.green(shown[1]) > 200 && Color.red(shown[1]) < 50)

        tapSlot(bottomMenu(editor).thirdLayout)
        StandInPrinterLink.await { printer.printed >= 1 }
        assertTrue(printer.imageSize > 0)
        // The print run (status polls until the page is out) ends here, not on the next test's link.
        StandInPrinterLink.await { !editor.isPrinting }
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp") // a phone's screen: room below the card
    fun textFromTheTextSlotIsOnThePrintedCardAndInItsPhotoEvent() {
        val printer = linkedPrinter()
        WeldevikAnalytics.getInstance().setup(ApplicationProvider.getApplicationContext(), true) // consent given
        val (editor, card) = openCard(photo())

        // The text slot lists text, emoji, the sticker packs and icons.
        tapSlot(bottomMenu(editor).firstLayout)
        val choices = menuPanel(editor).scaleList
        assertTrue(choices.isShown)
        assertEquals(editor.getString(R.string.label_text),
            item(choices, 0).findViewById<TextView>(R.id.scaleModeName).text.toString())
        // Text: the dialog's close button leaves the card as it was, Save puts the typed text on it.
        item(choices, 0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rl_back).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        item(choices, 0).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editTextTitle).setText("Hello")
        dialog.findViewById<View>(R.id.saveDialog).performClick()
        val text = card.weldevikCardView.textContainerLayout.findViewById<TextView>(R.id.textView)
        assertEquals("Hello", text.text.toString())

        // The text menu's options switch its panel; a tap below the card ends the text edit.
        editor.textEditMenuFragment.requireView().findViewById<View>(R.id.rotateOption).performClick()
        assertEquals(ChangeModeType.CHANGE_SCALE_POS_MODE, editor.textEditMenuFragment.editMode)
        touch(editor.binding.contentFrame, 1f, editor.binding.contentFrame.height - 2f)
        assertTrue(editor.binding.printButton.isEnabled)
        val logged = AnalyticsLogger.instance.events.size
        editor.binding.printButton.performClick()
        StandInPrinterLink.await { printer.printed >= 1 }
        // The print run (status polls until the page is out) ends here, not on the next test's link.
        StandInPrinterLink.await { !editor.isPrinting }

        // After the print the photo is analysed (no face, label or text model ships) and logged with the typed text.
        fun photoEvents() = AnalyticsLogger.instance.events.drop(logged).filter { it.first == AnalyticsEvent.PRINT_IMAGE.value }
        StandInPrinterLink.await { photoEvents().isNotEmpty() }
        val event = photoEvents().single().second
        assertEquals(listOf(editor.printId, "simple_print", 0, 0, "Hello"),
            listOf("print_id", "function", "face_count", "smile_face_count", "edit_text_1").map { event.get(it) })
    }

    @Test
    fun batchOfCopiesStopsAfterTheCopyBeingPrinted() {
        val printer = linkedPrinter()
        val (editor, _) = openCard(photo())
        editor.binding.printButton.performClick()
        // The print dialog's plus (its code names it tbnDecrease): two copies.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tbnDecrease).performClick()
        assertEquals(2, editor.printProgressDialog!!.copies)
        // With more than one copy left the batch dialog shows; its button stops the batch.
        StandInPrinterLink.await { ShadowDialog.getLatestDialog().let { it.isShowing && it.findViewById<View>(R.id.tvTitle) != null } }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvTitle).performClick()
        assertEquals(editor.getString(R.string.KAPI_03203),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_messages).text.toString())
        StandInPrinterLink.await { printer.printed >= 1 }
        // Well past the pause before a next copy: none is sent.
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS).also { Thread.sleep(20) }
        assertEquals(1, printer.printed)
    }

    @Test
    fun arPrintSlotsOpenTheRotateSlidersAndTheArEditor() {
        val (editor, _) = openCard(photo(), printType = 2)
        // "Filters": the rotation and zoom sliders.
        tapSlot(bottomMenu(editor).secondLayout)
        assertTrue(menuPanel(editor).seekbarRotation.isShown)
        // "Start camera": the card, as shown, goes to the AR editor.
        tapSlot(bottomMenu(editor).firstLayout)
        val ar = shadowOf(editor).nextStartedActivity
        assertEquals(ArEditScreenActivity::class.java.name, ar.component?.className)
        assertTrue(File(Uri.parse(ar.getStringExtra("cardBitmap")).path!!).isFile)
    }

    @Test
    fun autoFilterFromTheFilterSlotIsPrinted() {
        val printer = linkedPrinter()
        // A dull photo: its left half dark grey, its right half light grey.
        val (editor, card) = openCard(photo("dull.png") {
            eraseColor(Color.rgb(150, 150, 150))
            for (x in 0 until 32) for (y in 0 until 64) setPixel(x, y, Color.rgb(100, 100, 100))
        })

        // The filter slot shows the filter list (not the frames): natural, mono, warm, auto.
        tapSlot(bottomMenu(editor).fourthLayout)
        val panel = menuPanel(editor)
        assertTrue(panel.filterList.isShown)
        assertFalse(panel.frameList.isShown)
        item(panel.filterList, 3).performClick()
        // Auto levels the photo on its own thread; the card then shows the levelled copy.
        StandInPrinterLink.await {
            card.filteredUri != null && card.cardImageView.cropView?.cropImageView?.imageInputPath == card.filteredUri?.path
        }
        editor.binding.printButton.performClick()
        StandInPrinterLink.await { printer.printed >= 1 }

        // The photo's range is stretched: its halves print near black and near white.
        val image = printedImage(printer)
        assertTrue(Color.red(image.getRGB(8, 32)) < 40)
        assertTrue(Color.red(image.getRGB(image.width - 8, 32)) > 215)
        // The print run (status polls until the page is out) ends here, not on the next test's link.
        StandInPrinterLink.await { !editor.isPrinting }
    }

    @Test
    fun brightnessFromTheAdjustSlotIsPrintedAndTheOtherSlidersStayNeutral() {
        val printer = linkedPrinter()
        val (editor, _) = openCard(photo("blue.png") { eraseColor(Color.rgb(60, 90, 160)) })

        tapSlot(bottomMenu(editor).fifthLayout)
        val brightness = menuPanel(editor).seekbarBrightness
        assertTrue(brightness.isShown)
        // A drag to the ring's left side: 75 of 100.
        touch(brightness, 0f, brightness.height / 2f)
        assertEquals(75, brightness.progress)

        editor.binding.printButton.performClick()
        // The print dialog's copy count closes it.
        val printDialog = ShadowDialog.getLatestDialog()
        assertTrue(printDialog.isShowing)
        printDialog.findViewById<View>(R.id.txt_copies_count).performClick()
        assertFalse(printDialog.isShowing)
        StandInPrinterLink.await { printer.printed >= 1 }

        // Brighter, and still blue: contrast and saturation started at their neutral 50.
        val printed = printedImage(printer).getRGB(32, 32)
        assertTrue(Color.red(printed) > 80)
        assertTrue(Color.blue(printed) > Color.red(printed) + 60)
        // The print run (status polls until the page is out) ends here, not on the next test's link.
        StandInPrinterLink.await { !editor.isPrinting }
    }

    @Test
    fun aSecondPrintWithWarmAndBrightnessPrintsTheSameColours() {
        val printer = linkedPrinter()
        val (editor, _) = openCard(photo("blue.png") { eraseColor(Color.rgb(60, 90, 160)) })
        // Warm (sepia) from the filter slot, then brightness from the adjust slot.
        tapSlot(bottomMenu(editor).fourthLayout)
        item(menuPanel(editor).filterList, 2).performClick()
        tapSlot(bottomMenu(editor).fifthLayout)
        val brightness = menuPanel(editor).seekbarBrightness
        touch(brightness, 0f, brightness.height / 2f)

        fun print(count: Int): Int {
            editor.binding.printButton.performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_copies_count).performClick()
            StandInPrinterLink.await { printer.printed >= count }
            StandInPrinterLink.await { !editor.isPrinting }
            return printedImage(printer).getRGB(32, 32)
        }
        // The same edits print in the same colours again.
        assertEquals(print(1), print(2))
    }
}
