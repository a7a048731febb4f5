/*
 * Runs ArDataDownloaderActivity against the WeldevikServer from StandIn.start(), acting as
 * "phone-ar". Each test seeds server.arPrints and server.blobs and opens the activity with a link
 * in "intentParamReceivedDeepLink". It then waits for the scanner intent or checks the error
 * dialog. Downloads run off the main thread, so waitFor alternates running the main looper with
 * real sleeps; errorShown reads the latest AlertDialog's message.
 */
package com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.api.StandIn
import app.jalnetec.display.PrintContentType
import com.elsadex.instaxsquarelink.model.JalneTecDataModel
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import server.WeldevikServer
import java.io.File
import java.time.Duration

/** The AR data download of a scanned link, against the stand-in server on this machine. */
@RunWith(RobolectricTestRunner::class)
class ArDataDownloaderActivityTest {
    private lateinit var server: WeldevikServer

    @Before
    fun startServer() {
        server = StandIn.start()
        StandIn.actAs("phone-ar")
    }

    @After
    fun stopServer() = StandIn.stop(server)

    private fun open(link: String) = Robolectric.buildActivity(
        ArDataDownloaderActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), ArDataDownloaderActivity::class.java)
            .putExtra("intentParamReceivedDeepLink", link)
    ).setup().get()

    /** Runs the main looper while the background work goes on, until [done] or 10 s. */
    private fun waitFor(done: () -> Boolean) {
        // The limit is wall-clock time because the download runs on real threads. idleFor only
        // moves Robolectric's clock and runs main-looper tasks due by then, and sleep(20) gives
        // the worker time between rounds. At the limit it returns with done() still false, leaving
        // the assertion to fail.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
    }

    /**
     * True only if a dialog was shown and its message ends with the code in brackets: for 1048 it
     * must end in "(1048)". With no dialog the ?. chain gives null, which is not == true.
     */
    private fun errorShown(code: Int): Boolean =
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.let { shadowOf(it).message.toString().endsWith("($code)") } == true

    @Test
    fun downloadFillsThePrintsFolderAndOpensTheScanner() {
        val photo = byteArrayOf(1, 2, 3, 4)
        val bubble = byteArrayOf(5, 6, 7)
        // "owner" matches the identity set in startServer.
        server.arPrints["ar-1"] = mutableMapOf<String, Any>("owner" to "phone-ar", "arType" to 1, "created" to System.currentTimeMillis())
        server.blobs["ar-1/ref"] = photo
        server.blobs["ar-1/artype"] = bubble

        val activity = open("https://weldevik.example/ar?uid=ar-1&dataserver=1")
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }

        val scanner = shadowOf(activity).nextStartedActivity
        assertEquals(ArScannerActivity::class.java.name, scanner.component!!.className)
        assertEquals("ar-1", scanner.getStringExtra("arDataUid"))
        @Suppress("DEPRECATION")
        val data = scanner.getSerializableExtra("jalneTecData") as JalneTecDataModel
        assertEquals(PrintContentType.BUBBLE, data.displayType)
        // The files must land in the app's external files dir under .RalneLio/<uid>, named after
        // their blob, so the photo is .RalneLio/ar-1/ref.
        val folder = activity.getExternalFilesDir(".RalneLio/ar-1")!!
        assertEquals(File(folder, "ref").path, data.sourceImage)
        assertArrayEquals(photo, File(data.sourceImage!!).readBytes())
        assertArrayEquals(bubble, File(data.bubbleBitmap!!).readBytes())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linkWithoutUidShowsError1048() {
        open("https://weldevik.example/ar?dataserver=1")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(errorShown(1048))
    }

    @Test
    fun mediaNameLeavingThePrintsFolderIsRefusedWith1210() {
        // An unknown print: the server answers "not found".
        val activity = open("https://weldevik.example/ar?uid=ar-2")
        // The uid "ar-2" was never seeded, so the expected error is WeldevikServer.NOT_FOUND.
        waitFor { errorShown(WeldevikServer.NOT_FOUND) }
        assertTrue(errorShown(WeldevikServer.NOT_FOUND))

        var delivered: String? = null
        // Called straight on the activity with a media name that climbs two folders up. The test
        // expects error 1210, no callback, and no "escape" file beside .RalneLio.
        ArDataDownloaderActivity.downloadArData(activity, server.baseUrl() + "/blob/ar-2/ref", "../../escape", 0) { delivered = it }
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(errorShown(1210))
        assertEquals(null, delivered)
        assertFalse(File(activity.getExternalFilesDir(".RalneLio")!!.parentFile, "escape").exists())
    }
}
