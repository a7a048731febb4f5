/*
 * Robolectric tests of ArScannerActivity and two screens around it, run without the ARCore
 * shadows, so ARCore is absent. One checks that the scanner makes no session and either starts
 * DummyActivity or shows a dialog. One checks that DummyActivity finishes within 100 ms of looper
 * time. One checks that ArScannerDataSetUpActivity turns its extras into a JalneTecDataModel,
 * starts the scanner with it and finishes.
 */
package com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.jalnetec.display.PrintContentType
import com.elsadex.instaxsquarelink.model.JalneTecDataModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ArScannerActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun withoutArCoreTheScannerTakesItsUnavailablePath() {
        // Granted before launch, so what happens next does not turn on a permission request.
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO")
        val data = JalneTecDataModel().apply { displayType = PrintContentType.BUBBLE }
        val intent = Intent(app, ArScannerActivity::class.java).putExtra("jalneTecData", data).putExtra("arDataUid", "ar-1")

        val activity = Robolectric.buildActivity(ArScannerActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // ARCore is not on this device: no session is made; the availability check either goes on
        // behind the placeholder screen or ends in the explanation dialog.
        assertNull(activity.arSession)
        val next = shadowOf(activity).nextStartedActivity
        val dialog = ShadowDialog.getLatestDialog()
        // Either outcome passes; both ?. chains give false rather than throwing when nothing was
        // started or no dialog exists.
        assertTrue(next?.component?.className == DummyActivity::class.java.name || dialog?.isShowing == true)
    }

    @Test
    fun placeholderScreenClosesAfterAMoment() {
        val dummy = Robolectric.buildActivity(DummyActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(dummy.isFinishing)
    }

    @Test
    fun sampleSetUpOpensTheScannerWithTheSampleData() {
        val intent = Intent(app, ArScannerDataSetUpActivity::class.java)
            .putExtra("imageUri", "file:///sdcard/sample.png")
            .putExtra("displayType", PrintContentType.TEXT)
            .putExtra("threeDimenModelSelected", 2)
        val setUp = Robolectric.buildActivity(ArScannerDataSetUpActivity::class.java, intent).setup().get()

        // The set-up screen starts the scanner during setup(), with no looper time needed.
        val scanner = shadowOf(setUp).nextStartedActivity
        assertEquals(ArScannerActivity::class.java.name, scanner.component!!.className)
        @Suppress("DEPRECATION")
        val data = scanner.getSerializableExtra("jalneTecData") as JalneTecDataModel
        assertEquals(PrintContentType.TEXT, data.displayType)
        assertEquals("file:///sdcard/sample.png", data.sourceImage)
        assertEquals(2, data.threeDimenModelSelected)
        // A sample set-up passes an empty arDataUid, where a downloaded print passes its uid.
        assertEquals("", scanner.getStringExtra("arDataUid"))
        assertTrue(setUp.isFinishing)
    }
}
