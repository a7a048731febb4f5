package com.elsadex.networkprint.ui.inbox

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import app.api.StandIn
import app.collage.CollagePrintFragment
import app.db.entity.InboxEntity
import app.prefs.PreferenceKeys
import app.prefs.PreferenceStore
import app.printer2.ServerEnvironment
import app.settings.AppHelper
import app.sorting.FakeMediaProvider
import bluetooth.service.StandInPrinterLink
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.imagepicker.ImageAndVideoSelectionActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import com.elsadex.networkprint.NetworkPrintSplit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/** The network-print inbox: opened from home with its list, and a new network print sent from it. */
@RunWith(RobolectricTestRunner::class)
class InboxActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pool get() = AppHelper.getPoolInstance()

    @Before
    fun installSplit() {
        NetworkPrintSplit.load()
        PreferenceStore.instance.preferences.edit().putBoolean("isNetworkPrintFirstRun", false).commit()
    }

    @Test
    fun homeOpensTheInboxWithSentAndReceivedMessages() {
        // A phone west of UTC: the expiry compares the stored dates with "now" in UTC.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"))
        try {
            val hour = 3600L * 1000
            pool.insertInboxMessage(InboxEntity(uid = null, serverUid = "sent-1", messageType = 0, expiryDate = Date(System.currentTimeMillis() + 2 * hour)))
            pool.insertInboxMessage(InboxEntity(uid = null, serverUid = "sent-old", messageType = 0, expiryDate = Date(System.currentTimeMillis() - 24 * hour)))
            pool.insertInboxMessage(InboxEntity(uid = null, serverUid = "got-1", messageType = 1, reactionNotificationFlag = true))

            val home = Robolectric.buildActivity(TopScreenActivity::class.java).setup()
            home.get().onBtnClick(home.get().findViewById(R.id.btn_network_print))
            val open = shadowOf(home.get()).nextStartedActivity
            home.pause().stop().destroy()
            // The screen is named by the app's id, which is the installed package's.
            assertNotNull(app.packageManager.resolveActivity(open, 0))

            val inbox = Robolectric.buildActivity(InboxActivity::class.java, open).setup().get()
            assertEquals(View.GONE, inbox.binding.loadingLayout.visibility)
            assertEquals(app.getString(0x8006001b.toInt()), inbox.findViewById<android.widget.TextView>(R.id.tv_header_title).text)
            // The expired sent message is gone; the one with two hours left and the received one are listed,
            // and the received one is new.
            assertNull(pool.getInboxMessageByServerUid("sent-old"))
            assertNotNull(pool.getInboxMessageByServerUid("sent-1"))
            assertEquals(2, inbox.binding.inboxList.adapter!!.itemCount)
            assertEquals("1 new message", inbox.binding.countText.text.toString())
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun sentMessagesOutliveOpeningTheInboxUnderAPersianLocale() {
        // The phone writes its digits as Persian ones; the stored expiry dates keep ASCII digits.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("fa", "IR"))
        try {
            pool.insertInboxMessage(InboxEntity(uid = null, serverUid = "sent-1", messageType = 0, expiryDate = Date(System.currentTimeMillis() + 24 * 3600L * 1000)))
            Robolectric.buildActivity(InboxActivity::class.java).setup()
            assertNotNull(pool.getInboxMessageByServerUid("sent-1"))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun newNetworkPrintGoesThroughPickerAndEditorToTheServerAndIntoTheList() {
        val server = StandIn.start()
        try {
            StandIn.actAs("phone-1")
            PreferenceStore.instance.preferences.edit().putString(PreferenceKeys.ACCOUNT_KEY, "fcm-1").commit()
            FakeMediaProvider.install().add("photo.png", dateAdded = 100)
            // Buttons ignore taps within a second of the clock's start.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
            val controller = Robolectric.buildActivity(InboxActivity::class.java).setup()
            val inbox = controller.get()

            /** The inbox's new-print control, the picker's photo, the editor's send; the sent editor. */
            fun send(): ImageEditorActivity {
                inbox.binding.iconImage.performClick()
                shadowOf(Looper.getMainLooper()).idle()
                val pick = shadowOf(inbox).nextStartedActivityForResult
                assertEquals(1001, pick.requestCode)
                val picker = Robolectric.buildActivity(ImageAndVideoSelectionActivity::class.java, pick.intent).setup().get()
                picker.onItemSelected(0)
                shadowOf(inbox).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)

                val editor = Robolectric.buildActivity(ImageEditorActivity::class.java, shadowOf(inbox).nextStartedActivityForResult.intent).setup().get()
                val collage = editor.printFragment as CollagePrintFragment
                // The cell's crop view loads the photo on its own thread, then takes the cell's aspect.
                StandInPrinterLink.await {
                    collage.hasChanges() && (collage.imageViews[0] as CustomImageView).cropView?.cropImageView?.drawable != null
                }
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
                ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
                editor.binding.printButton.performClick()
                StandInPrinterLink.await { shadowOf(editor).peekNextStartedActivityForResult() != null }
                return editor
            }

            val editor = send()
            // The image went to its upload slot and the print was published with it; its link is what the
            // phone then shares.
            val uid = ImageEditorActivity.messageId!!
            val print = server.print(uid)
            assertEquals(1, print.slots.size)
            assertTrue(server.blobs.containsKey(print.uid + "/" + print.slots[0]))
            assertEquals(1, print.images.size)
            val shared = shadowOf(editor).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(ServerEnvironment.PROD.url + print.uid))
            // Listed in the inbox as a sent message when it shows again.
            controller.pause().resume()
            assertEquals(1, inbox.binding.inboxList.adapter!!.itemCount)
            assertEquals(0, pool.getInboxMessageByServerUid(uid)!!.messageType)

            // A second print is sent after it and gets its own row beside the first.
            send()
            val second = ImageEditorActivity.messageId!!
            controller.pause().resume()
            assertEquals(2, inbox.binding.inboxList.adapter!!.itemCount)
            assertEquals(0, pool.getInboxMessageByServerUid(uid)!!.messageType)
            assertEquals(0, pool.getInboxMessageByServerUid(second)!!.messageType)
        } finally {
            StandIn.stop(server)
        }
    }
}
