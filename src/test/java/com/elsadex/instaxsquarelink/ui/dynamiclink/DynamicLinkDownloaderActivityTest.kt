package com.elsadex.instaxsquarelink.ui.dynamiclink

import android.content.Intent
import app.api.StandIn
import app.db.entity.InboxEntity
import app.prefs.PreferenceStore
import app.printer2.Defaults
import app.printer2.ServerEnvironment
import app.settings.AppHelper
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.networkprint.NetworkPrintSplit
import com.elsadex.networkprint.ui.inbox.InboxActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.WeldevikServer
import java.io.File
import java.net.URLEncoder

/**
 * A shared network-print link: the print is downloaded into the inbox, which opens; a link from the
 * print's web page opens it in the editor. Either way the server counts a recipient's download.
 */
@RunWith(RobolectricTestRunner::class)
class DynamicLinkDownloaderActivityTest {
    private lateinit var server: WeldevikServer

    @Before
    fun startServer() {
        server = StandIn.start()
    }

    @After
    fun stopServer() = StandIn.stop(server)

    /** Follows [link] as the home screen hands it on; the screen it opens next. */
    private fun follow(link: String): Intent {
        WeldevikSquareLinkApplication.cachedName = link
        val activity = Robolectric.buildActivity(
            DynamicLinkDownloaderActivity::class.java,
            Intent().putExtra("IntentParamCallingActivity", "TopScreenActivity")
        ).setup().get()
        StandIn.waitFor { activity.isFinishing }
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun linkedPrintIsStoredAsReceivedMessageAndTheInboxOpens() {
        NetworkPrintSplit.load()
        PreferenceStore.instance.preferences.edit().putBoolean("isNetworkPrintFirstRun", false).commit()
        val uid = StandIn.publishPrint()
        StandIn.actAs("recipient")

        val next = follow(ServerEnvironment.PROD.url + "?uid=$uid&dataserver=1")

        val message = AppHelper.getPoolInstance().getInboxMessageByServerUid(uid)!!
        assertEquals(1, message.messageType)
        assertTrue(File(message.imagePath!!).exists())
        assertEquals(1, server.print(uid).downloadCount)
        assertNotNull(RuntimeEnvironment.getApplication().packageManager.resolveActivity(next, 0))
        val inbox = Robolectric.buildActivity(InboxActivity::class.java, next).setup().get()
        assertEquals(1, inbox.binding.inboxList.adapter!!.itemCount)
    }

    @Test
    fun printFromItsWebPageOpensInTheEditorAsItsSendersOrCountsForARecipient() {
        val uid = StandIn.publishPrint()
        val image = server.baseUrl() + "/blob/$uid/" + server.print(uid).slots[0]
        val encoded = java.util.Base64.getEncoder().encodeToString(image.toByteArray())
        val link = ServerEnvironment.PROD.url + "?uid=$uid&dataserver=1&collageImageUrl=" + URLEncoder.encode(encoded, "UTF-8")

        // On a recipient's phone the editor shows it, and the server counts the download.
        StandIn.actAs("recipient")
        val received = follow(link)
        assertEquals(ImageEditorActivity::class.java.name, received.component!!.className)
        assertEquals("recipient ", received.getStringExtra("networkUserType"))
        Robolectric.buildActivity(ImageEditorActivity::class.java, received).setup()
        StandIn.waitFor { server.print(uid).downloadCount == 1 }
        assertEquals(1, server.print(uid).downloadCount)

        // The sender, who keeps it as a sent message, opens it as its own.
        StandIn.actAs("sender")
        AppHelper.getPoolInstance().insertInboxMessage(InboxEntity(uid = null, serverUid = uid, messageType = 0, dataServerType = Defaults.PROD))
        assertEquals("sender", follow(link).getStringExtra("networkUserType"))
    }
}
