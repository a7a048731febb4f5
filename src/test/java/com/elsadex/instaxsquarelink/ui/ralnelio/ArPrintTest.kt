/*
 * Runs an AR print end to end under Robolectric, with the ARCore shadows from ArCoreStandIn. Each
 * test opens ArEditScreenActivity for one PrintContentType and builds its content through the
 * menus. print() then goes through ImageEditorActivity to the printer linked in
 * startServerAndPrinter and waits for the upload. scanOnAnotherPhone switches to "phone-b" and
 * replays the stored short link from SplashActivity to ArScannerActivity, where a tracked image is
 * shown. The steps share server, printer, the BluetoothService instance, StandIn's current
 * identity and the preference store, so print() must come first: scanning needs exactly one AR
 * print on the server.
 */
package com.elsadex.instaxsquarelink.ui.ralnelio

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.MotionEvent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.api.StandIn
import app.ar.BackgroundFilterItem
import app.ar.QrPosition
import app.ar.config.WeldevikRepository
import app.bridge.DelegatingHandler
import app.jalnetec.display.PrintContentType
import app.prefs.PreferenceStore
import app.simpleprint.SimplePrintFragment
import bluetooth.service.BluetoothService
import bluetooth.service.StandInPrinterLink
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.RalneLioDataModel
import com.elsadex.instaxsquarelink.ui.dynamiclink.DynamicLinkDownloaderActivity
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.print_history.ImageHistoryActivity
import com.elsadex.instaxsquarelink.ui.print_history.ImageHistoryPreviewActivity
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArCoreStandIn
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArDataDownloaderActivity
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity
import com.elsadex.instaxsquarelink.ui.startup.SplashActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import com.google.ar.core.AugmentedImage
import com.google.ar.core.Pose
import com.google.ar.core.TrackingState
import com.google.ar.sceneform.rendering.ModelRenderable
import com.google.ar.sceneform.rendering.ViewRenderable
import decoration.DecorationType
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import printer.standin.PrinterStandIn
import server.WeldevikServer
import java.io.File
import java.time.Duration

/** An AR print made in the AR editor, printed with its QR code, kept in the history and scanned on another phone. */
@RunWith(RobolectricTestRunner::class)
@Config(
    instrumentedPackages = ["com.google.ar.core"],
    shadows = [
        ArCoreStandIn.ApkShadow::class, ArCoreStandIn.SessionShadow::class, ArCoreStandIn.FrameShadow::class,
        ArCoreStandIn.TrackableShadow::class, ArCoreStandIn.ImageShadow::class,
    ],
)
class ArPrintTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: WeldevikServer

    /**
     * The printer side of the link; print() polls its printed count.
     */
    private lateinit var printer: PrinterStandIn

    /** This phone is linked to the printer and to the server stand-in. */
    @Before
    fun startServerAndPrinter() {
        // The server returned here is the one stopped in @After, and its arPrints, blobs and
        // requests() are what the tests inspect.
        server = StandIn.start()
        // The print is made as "phone-a"; scanOnAnotherPhone switches to "phone-b", so making and
        // scanning happen under different identities.
        StandIn.actAs("phone-a")
        // The local printer hides the property, which is why the next line assigns through this.
        val (device, printer) = StandInPrinterLink.attach()
        this.printer = printer
        // The listener is set before connect(), so no callback from the new connection arrives
        // with no listener in place.
        BluetoothService.instance.btcService.listener = BluetoothService.instance
        BluetoothService.instance.btcService.connect(device)
        // Nothing in the tests runs until the printer has reported its info.
        StandInPrinterLink.await { BluetoothService.instance.printerInfo != null }
    }

    @After
    fun stopServerAndPrinter() {
        // BluetoothService.instance outlives each test's class instance, so the link is closed
        // here before the server goes.
        BluetoothService.instance.btcService.disconnect()
        StandIn.stop(server)
    }

    private fun photo(name: String, color: Int): Uri {
        val file = File(app.cacheDir, name)
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** The AR editor on a photo, as the photo picker opens it for [type]. */
    private fun openEditor(type: PrintContentType): ArEditScreenActivity {
        ArEditScreenActivity.currentEditType = type
        // The card is passed as the Uri's string form under "cardBitmap".
        val intent = Intent(app, ArEditScreenActivity::class.java).putExtra("cardBitmap", photo("card.png", Color.BLUE).toString())
        return Robolectric.buildActivity(ArEditScreenActivity::class.java, intent).setup().get()
    }

    /**
     * An unattached RecyclerView makes no view holders until it is measured and laid out, so it is
     * given 1080x200 first. A position outside that area has no holder, and the !! then fails.
     * idle() runs whatever the click posted.
     */
    private fun RecyclerView.tap(position: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 200)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The next screen [from] started, brought up. */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // nextStartedActivity takes the intent off the queue, so each started screen can be taken
        // only once; the same intent is reused so its extras reach the new activity.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Next in the AR editor, then the image editor's print button; the image editor, once printed and kept. */
    private fun print(arEditor: ArEditScreenActivity): ImageEditorActivity {
        arEditor.binding.nextButton.performClick()
        val editor = next(arEditor, ImageEditorActivity::class.java)
        // The print button is only tapped once the print fragment is no longer busy.
        StandInPrinterLink.await { !(editor.printFragment as SimplePrintFragment).isBusy }
        // The clock moves 5 s ahead before the tap, as ArCapturePreviewActivityTest does before
        // its time-guarded share tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        editor.binding.printButton.performClick()
        // Once kept in the history, the print's images go to the server.
        StandInPrinterLink.await { printer.printed >= 1 && "POST /api/ar/urls" in server.requests() }
        return editor
    }

    /**
     * Once the print's images are on the server (with the content's own image when [withImage]),
     * another phone, where the app is not running, opens the QR code's link: its VIEW intent starts
     * the splash as the task's root, which resolves the short link and opens the home screen, which
     * opens the link. The scanner it ends in, seeing the print.
     */
    private fun scanOnAnotherPhone(withImage: Boolean): ArScannerActivity {
        // single() fails unless print() left exactly one AR print on the server.
        val uid = server.arPrints.keys.single()
        // For uid "u" this waits for blob "u/ref", and also "u/artype" only when withImage is
        // true.
        StandInPrinterLink.await { server.blobs.containsKey("$uid/ref") && (!withImage || server.blobs.containsKey("$uid/artype")) }
        StandIn.actAs("phone-b")
        // Nothing this phone started is left for the other phone's screens.
        while (shadowOf(app).nextStartedActivity != null) continue
        // Reads the first row's short_url; an empty table would leave the cursor before any row
        // and getString would fail.
        val shortLink = WeldevikRepository.instance.weldevikDataBase.query("SELECT short_url FROM RalneLio", null)
            .use { it.moveToFirst(); it.getString(0) }
        // This phone's AR editor is not open on that one.
        ArEditScreenActivity.isActivityReady = false
        // That phone has been through onboarding and granted what start-up and the scanner ask for.
        PreferenceStore.instance.preferences.edit().putBoolean("isLatestTermsAndConditionAccepted", true)
            .putBoolean("isRegionSelected", true).putBoolean("isLogDescriptionShown", true)
            .putBoolean("isTermsAndConditionOpted", true).putInt("CurrentPrivacyPolicyVersion", 1).putBoolean("isFirstRun", false).commit()
        shadowOf(app).grantPermissions(
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
            "android.permission.POST_NOTIFICATIONS", "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
            "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
        )
        // The controller is kept, not just the activity, so the splash can be paused, stopped and
        // destroyed once it has handed over.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(shortLink))).setup()
        // peekNextStartedActivity leaves the intent queued for next() on the following line.
        StandInPrinterLink.await { shadowOf(splash.get()).peekNextStartedActivity() != null }
        val top = next(splash.get(), TopScreenActivity::class.java)
        splash.pause().stop().destroy()
        // Lets the home screen run its posted work, which starts the link screen.
        shadowOf(Looper.getMainLooper()).idle()
        val link = next(top, DynamicLinkDownloaderActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        val downloader = next(link, ArDataDownloaderActivity::class.java)
        // The downloader fetches on background work, so the test waits until it has started its
        // next screen.
        StandInPrinterLink.await { shadowOf(downloader).peekNextStartedActivity() != null }

        val scanner = next(downloader, ArScannerActivity::class.java)
        // The image lies 0.3 m in front of the camera, since ARCore's camera looks down -z, with
        // 0.062 m extents.
        val print = ArCoreStandIn.image(scanner.arSession!!, Pose.makeTranslation(0f, 0f, -0.3f), 0.062f, 0.062f)
        ArCoreStandIn.move(print, TrackingState.TRACKING, AugmentedImage.TrackingMethod.FULL_TRACKING)
        // 200 ms of looper time lets the scanner call update(), whose frame reports the moved
        // image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        return scanner
    }

    @Test
    fun aBubblePrintCarriesItsQrCodeAndItsLinkShowsTheBubbleOnAnotherPhone() {
        // The bubble's picture comes from the photo picker; the QR code goes to the top.
        val arEditor = openEditor(PrintContentType.BUBBLE)
        // Menu item 0 starts the photo picker; its result is then delivered with "image_url" set
        // to the red bubble picture.
        arEditor.binding.mainMenuLayout.tap(0)
        val picker = shadowOf(arEditor).nextStartedActivity
        val bubble = photo("bubble.png", Color.RED)
        shadowOf(arEditor).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("image_url", bubble.toString()))
        arEditor.binding.mainMenuLayout.tap(1)
        // The options list is tapped at TOP's ordinal, which ties the option order to QrPosition's
        // order.
        arEditor.binding.optionsRecycler.tap(QrPosition.TOP.ordinal)
        arEditor.binding.tickButton.performClick()
        val editor = print(arEditor)
        val card = (editor.printFragment as SimplePrintFragment).weldevikCardView
        // A drawable in R.id.qrCode shows the QR code was drawn on the printed card.
        assertNotNull(card.qrCodeViewHolder.findViewById<ImageView>(R.id.qrCode).drawable)
        // The upload found the print's AR rows to mark.
        assertTrue(ShadowLog.getLogs().none { "err code: 2512" in it.msg })

        // The history keeps it as an AR print, and its reprint keeps the AR data.
        val history = Robolectric.buildActivity(ImageHistoryActivity::class.java).setup().get()
        assertEquals(1, history.historyItems.single().imageHistoryEntity.imageType)
        // Selects position 0, the one history item, and the next line takes the preview it starts.
        DelegatingHandler(history, 27).onHistoryItemSelected(0, true)
        val preview = next(history, ImageHistoryPreviewActivity::class.java)
        preview.binding.printButton.performClick()
        // getSerializableExtra(String) is deprecated on newer Android, hence the suppression.
        @Suppress("DEPRECATION")
        val reprint = shadowOf(preview).nextStartedActivity.getSerializableExtra("ralneLioDataModel") as RalneLioDataModel
        assertEquals(PrintContentType.BUBBLE, reprint.arType)
        assertEquals(QrPosition.TOP, reprint.qrImagePosition)

        // withImage is true because the bubble's picture is uploaded besides the reference image.
        val scanner = scanOnAnotherPhone(withImage = true)
        // The scanner's bubble file must be byte-identical to the picked red PNG.
        assertArrayEquals(File(bubble.path!!).readBytes(), File(scanner.jalneTecDataModel.bubbleBitmap!!).readBytes())
        // The downloaded picture is in the bubble's view.
        val view = (scanner.anchorNode!!.children.single().renderable as ViewRenderable).view.findViewById<ImageView>(R.id.ivUserImage)
        // The bubble's image is set asynchronously, so the test waits for it before checking
        // visibility.
        StandInPrinterLink.await { view.drawable != null }
        assertEquals(View.VISIBLE, view.visibility)
    }

    @Test
    fun aTextPrintShowsItsText() {
        val arEditor = openEditor(PrintContentType.TEXT)
        // Opens the text input from menu item 0; a null text taps btnClose, any other text is
        // typed and confirmed with btnDone. 200 ms of looper time lets the dialog finish.
        fun enterText(text: String?) {
            arEditor.binding.mainMenuLayout.tap(0)
            val dialog = ShadowDialog.getLatestDialog()
            if (text == null) {
                dialog.findViewById<View>(R.id.btnClose).performClick()
            } else {
                dialog.findViewById<EditText>(R.id.etBubbleText).setText(text)
                dialog.findViewById<View>(R.id.btnDone).performClick()
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
        enterText("Hello")
        // Closing the input with X adds no box.
        enterText(null)
        // One overlay from "Hello"; the closed input added none.
        assertEquals(1, arEditor.arTextEditor!!.textOverlay().overlayViews.size)
        print(arEditor)

        // No content image is awaited; the text travels as data.
        val scanner = scanOnAnotherPhone(withImage = false)
        val text = (scanner.anchorNode!!.children.single().renderable as ViewRenderable).view.findViewById<TextView>(R.id.textView)
        assertEquals("Hello", text.text.toString())
    }

    @Test
    fun a3dModelPrintShowsThePickedModel() {
        val arEditor = openEditor(PrintContentType.MODEL_3D)
        arEditor.binding.mainMenuLayout.tap(0)
        // The option is tapped at GLITTER's ordinal, and the scanner must receive GLITTER's value
        // as threeDimenModelSelected.
        arEditor.binding.optionsRecycler.tap(DecorationType.GLITTER.ordinal)
        print(arEditor)

        val scanner = scanOnAnotherPhone(withImage = false)
        assertEquals(DecorationType.GLITTER.value, scanner.jalneTecDataModel.threeDimenModelSelected)
        assertTrue(scanner.anchorNode!!.children.single().renderable is ModelRenderable)
    }

    @Test
    fun aBackgroundFilterPrintFiltersTheScannedView() {
        val arEditor = openEditor(PrintContentType.BACKGROUND_FILTER)
        arEditor.binding.mainMenuLayout.tap(0)
        // The scanner assertion ties option 1 to BackgroundFilterItem.Type.SEPIA.
        arEditor.binding.optionsRecycler.tap(1)
        print(arEditor)

        val scanner = scanOnAnotherPhone(withImage = false)
        assertEquals(BackgroundFilterItem.Type.SEPIA.code, scanner.jalneTecDataModel.filterType)
        assertEquals(View.VISIBLE, scanner.binding.frameView.visibility)
    }

    @Test
    fun aDoodlePrintShowsTheDrawing() {
        val arEditor = openEditor(PrintContentType.DOODLE)
        val canvas = arEditor.binding.drawingView
        // Three events make one stroke: down at (5,5), move to (30,30), up at (40,40); obtain(0,
        // 0, action, x, y, 0) gives them zero down and event times.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 5f, MotionEvent.ACTION_MOVE to 30f, MotionEvent.ACTION_UP to 40f)) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, x, 0))
        }
        assertEquals(1, canvas.paths.size)
        print(arEditor)

        // withImage is true because the drawing is uploaded as the content image, which the
        // scanner must receive as a non-empty file.
        val scanner = scanOnAnotherPhone(withImage = true)
        assertTrue(File(scanner.jalneTecDataModel.doodleBitmap!!).length() > 0)
        assertTrue(scanner.anchorNode!!.children.single().renderable is ViewRenderable)
    }
}
