package com.elsadex.instaxsquarelink.ui.dynamiclink

import android.content.Intent
import app.api.StandIn
import app.printer2.ServerEnvironment
import app.settings.AppHelper
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.WeldevikServer
import java.io.File

/** A shared network-print link: the print is downloaded into the inbox, then the guidance opens. */
@RunWith(RobolectricTestRunner::class)
class DynamicLinkDownloaderActivityTest {
    private lateinit var server: WeldevikServer

    @Before
    fun startServer() {
        server = StandIn.start()
    }

    @After
    fun stopServer() = StandIn.stop(server)

    @Test
    fun linkedPrintIsStoredAsReceivedMessage() {
        val uid = StandIn.publishPrint()
        StandIn.actAs("recipient")
        WeldevikSquareLinkApplication.cachedName = ServerEnvironment.PROD.url + "?uid=$uid&dataserver=1"

        val activity = Robolectric.buildActivity(
            DynamicLinkDownloaderActivity::class.java,
            Intent().putExtra("IntentParamCallingActivity", "TopScreenActivity")
        ).setup().get()
        StandIn.waitFor { activity.isFinishing }

        val message = AppHelper.getPoolInstance().getInboxMessageByServerUid(uid)!!
        assertEquals(1, message.messageType)
        assertTrue(File(android.net.Uri.parse(message.imagePath).path!!).exists())
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("com.elsadex.instaxsquarelink.ui.guidance.GuidanceActivity", next.component!!.className)
        assertEquals(2, next.getIntExtra("GuidanceType", -1))
    }
}
