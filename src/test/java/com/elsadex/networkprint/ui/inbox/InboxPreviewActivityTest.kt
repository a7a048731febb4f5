/*
 * Runs the preview screen against a StandIn server that is started before and stopped after every
 * test. In the first test a sent row is opened directly, with its entity in the intent, and the
 * refresh is checked in the stored row and in the date view. In the second a received row is
 * opened by tapping it in the inbox list, and is then deleted through the confirm dialog.
 */
package com.elsadex.networkprint.ui.inbox

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import app.api.StandIn
import app.db.entity.InboxEntity
import app.jalnetec.display.ReactionState
import app.printer2.Defaults
import app.settings.AppHelper
import com.elsadex.instaxsquarelink.R
import com.elsadex.networkprint.NetworkPrintSplit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The preview of a message: a sent one refreshes from the server (new reactions, the edit-expiry date); a
 * received one opens from the inbox list and is deleted with its image.
 */
@RunWith(RobolectricTestRunner::class)
class InboxPreviewActivityTest {
    /**
     * Set by startServer before each test, so stopServer stops the same instance that test used.
     */
    private lateinit var server: WeldevikServer

    @Before
    fun startServer() {
        server = StandIn.start()
    }

    @After
    fun stopServer() = StandIn.stop(server)

    @Test
    fun previewShowsServerStateOfASentMessage() {
        val uid = StandIn.publishPrint()
        // The returned row id, narrowed to Int, is later compared with the stored uid. That shows
        // the refresh updated this row instead of inserting another.
        val rowId = AppHelper.getPoolInstance().insertInboxMessage(
            InboxEntity(uid = null, serverUid = uid, messageType = 0, dataServerType = Defaults.PROD)
        ).toInt()
        // A visitor of the print's web page leaves a reaction.
        OkHttpClient().newCall(
            Request.Builder().url(server.baseUrl() + "/np/$uid/reactions")
                .post("""{"content":"Nice","coordinates":[0.5,0.5]}""".toRequestBody("application/json".toMediaType())).build()
        ).execute().close()

        // The entity is read back from the database, so the intent carries the row as stored, with
        // its generated uid.
        val entity = AppHelper.getPoolInstance().getInboxMessageByServerUid(uid)!!
        val activity = Robolectric.buildActivity(
            InboxPreviewActivity::class.java, Intent().putExtra("inbox_preview_Entity", entity)
        ).setup().get()
        // The assertions below rely on the refresh having been written by the time the group is
        // visible.
        StandIn.waitFor { activity.binding.group.visibility == View.VISIBLE }

        val stored = AppHelper.getPoolInstance().getInboxMessageByServerUid(uid)!!
        assertEquals(rowId, stored.uid)
        assertEquals(1, stored.reactionCount)
        assertEquals(ReactionState.IS_REACTED.value, stored.reactionStatus)
        // The edit expiry is 30 days after the server's upload date. The 30L keeps the product,
        // 2,592,000,000 ms, in Long range, since it is above Int's 2,147,483,647.
        val expiry = Date(server.print(uid).uploadDate + 30L * 24 * 3600 * 1000)
        // Formatted as yyyy/MM/dd in the default locale, which is how the date view must show it.
        assertEquals(SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(expiry), activity.binding.dateView.text.toString())
    }

    @Test
    fun receivedPrintOpensFromTheInboxAndOkDeletesItWithItsImage() {
        NetworkPrintSplit.load()
        val uid = StandIn.publishPrint()
        StandIn.actAs("recipient")
        // messageType 1 marks the row as received, where the first test's 0 marks a sent one.
        AppHelper.getPoolInstance().insertInboxMessage(InboxEntity(uid = null, serverUid = uid, messageType = 1, dataServerType = Defaults.PROD))
        val inbox = Robolectric.buildActivity(InboxActivity::class.java).setup().get()
        // Tapping the first row starts the preview. Its started intent is then used to build the
        // preview by hand.
        inbox.binding.inboxList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val preview = Robolectric.buildActivity(InboxPreviewActivity::class.java, shadowOf(inbox).nextStartedActivity).setup().get()
        StandIn.waitFor { preview.binding.group.visibility == View.VISIBLE }
        // The preview's entity holds the path of the image it stored. The file must exist here to
        // show that the delete removes it.
        val image = File(preview.inboxEntity!!.imagePath!!)
        assertTrue(image.exists())

        preview.binding.actionButton1.performClick()
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(preview.getString(R.string.dialog_ok), confirm.getButton(AlertDialog.BUTTON_POSITIVE).text)
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work posted by the OK click before the test waits for
        // the screen to finish.
        shadowOf(Looper.getMainLooper()).idle()
        StandIn.waitFor { preview.isFinishing }
        // Both the inbox row and the image file must be gone after the confirmed delete.
        assertNull(AppHelper.getPoolInstance().getInboxMessageByServerUid(uid))
        assertFalse(image.exists())
    }
}
