package com.elsadex.instaxsquarelink.push.firebase

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import app.db.entity.InboxEntity
import app.prefs.PreferenceStore
import app.printer2.PushTokenRegistrar
import app.settings.AppHelper
import broadcast.LocalBroadcaster
import broadcast.ReceiverEntry
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** A push about a network print: notification that opens the inbox, and the in-app broadcast. */
@RunWith(RobolectricTestRunner::class)
class WeldevikMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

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
        AppHelper.getPoolInstance().insertInboxMessage(InboxEntity(uid = null, serverUid = "print-1", messageType = 0))
        val received = ArrayList<String?>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received.add(intent.action)
            }
        }
        LocalBroadcaster.getInstance(app).actions["notification_came"] =
            arrayListOf(ReceiverEntry(IntentFilter("notification_came"), receiver))

        push("print-1")
        ShadowLooper.idleMainLooper()

        val intent = shadowOf(notifications.single().contentIntent).savedIntent
        assertEquals("com.elsadex.networkprint.ui.inbox.InboxActivity", intent.component!!.className)
        assertEquals("print-1", intent.getStringExtra("intentParamUID"))
        assertTrue(intent.getBooleanExtra("intentParamIsFromPushNotification", false))
        assertEquals(listOf<String?>("notification_came"), received)
        assertEquals(true, AppHelper.getPoolInstance().getInboxMessageByServerUid("print-1")!!.reactionNotificationFlag)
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
        PushTokenRegistrar.fetchPushToken({ fcm, _, _ -> token = fcm }, { })
        assertEquals("fcm-token-1", token)
    }
}
