/*
 * Drives WeldevikMessagingService through Robolectric's service setup and checks what a push or a
 * new token leaves behind. One test makes a print known (published with StandIn and recorded as an
 * inbox row), pushes its uid, then checks the single notification's intent, the local broadcast
 * and the row's reaction flag, and finally opens the inbox from that intent. Another pushes a uid
 * with no row and expects no notification; the third passes a token in and reads it back two ways.
 */
package com.elsadex.instaxsquarelink.push.firebase

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import app.api.StandIn
import app.db.entity.InboxEntity
import app.prefs.PreferenceStore
import app.printer2.Defaults
import app.printer2.PushTokenRegistrar
import app.settings.AppHelper
import broadcast.LocalBroadcaster
import broadcast.ReceiverEntry
import com.elsadex.networkprint.NetworkPrintSplit
import com.elsadex.networkprint.ui.inbox.InboxActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** A push about a network print: notification that opens the inbox, and the in-app broadcast. */
@RunWith(RobolectricTestRunner::class)
class WeldevikMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read asks the shadow NotificationManager again and sees everything posted
     * up to that moment.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Each call sets up a new service instance and hands it a message whose data carries the four
     * keys; only uid varies between the tests.
     */
    private fun push(uid: String) = Robolectric.setupService(WeldevikMessagingService::class.java).onMessageReceived(
        RemoteMessage(Bundle().apply {
            putString("type", "NETWORK_PRINT")
            putString("uid", uid)
            putString("title", "t")
            putString("desc", "d")
        })
    )

    @Test
    fun pushForAKnownPrintOpensTheInboxAndBroadcasts() {
        NetworkPrintSplit.load()
        val server = StandIn.start()
        try {
            val uid = StandIn.publishPrint()
            // This row, with serverUid = uid and messageType 0, is what makes the pushed uid
            // known.
            AppHelper.getPoolInstance().insertInboxMessage(InboxEntity(uid = null, serverUid = uid, messageType = 0, dataServerType = Defaults.PROD))
            val received = ArrayList<String?>()
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    received.add(intent.action)
                }
            }
            // Puts the receiver straight into the actions map and replaces any list under that
            // key, so received holds only that action.
            LocalBroadcaster.getInstance(app).actions["notification_came"] =
                arrayListOf(ReceiverEntry(IntentFilter("notification_came"), receiver))

            push(uid)
            ShadowLooper.idleMainLooper()

            // single() fails unless exactly one notification was posted; savedIntent is the intent
            // that its PendingIntent wraps.
            val intent = shadowOf(notifications.single().contentIntent).savedIntent
            assertEquals(InboxActivity::class.java.name, intent.component!!.className)
            assertEquals(uid, intent.getStringExtra("intentParamUID"))
            assertTrue(intent.getBooleanExtra("intentParamIsFromPushNotification", false))
            assertEquals(listOf<String?>("notification_came"), received)
            assertEquals(true, AppHelper.getPoolInstance().getInboxMessageByServerUid(uid)!!.reactionNotificationFlag)

            // The notification opens the inbox, which brings the print down from the server and lists it.
            assertNotNull(app.packageManager.resolveActivity(intent, 0))
            val inbox = Robolectric.buildActivity(InboxActivity::class.java, intent).setup().get()
            // Waits until the loading layout is gone before it checks the downloaded image file
            // and the one list item.
            StandIn.waitFor { inbox.binding.loadingLayout.visibility == View.GONE }
            assertTrue(File(AppHelper.getPoolInstance().getInboxMessageByServerUid(uid)!!.imagePath!!).exists())
            assertEquals(1, inbox.binding.inboxList.adapter!!.itemCount)
        } finally {
            StandIn.stop(server)
        }
    }

    @Test
    fun pushForAnUnknownPrintShowsNothing() {
        push("unknown")
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun newTokenIsStoredAndHandedOut() {
        Robolectric.setupService(WeldevikMessagingService::class.java).onNewToken("fcm-token-1")
        assertEquals("fcm-token-1", PreferenceStore.instance.pushToken.first)
        var token: String? = null
        // Only the first of the three callback values is kept; the second callback does nothing.
        PushTokenRegistrar.fetchPushToken({ fcm, _, _ -> token = fcm }, { })
        assertEquals("fcm-token-1", token)
    }
}
