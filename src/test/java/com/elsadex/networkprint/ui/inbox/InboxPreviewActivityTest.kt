package com.elsadex.networkprint.ui.inbox

import android.content.Intent
import android.view.View
import app.api.StandIn
import app.db.entity.InboxEntity
import app.jalnetec.display.ReactionState
import app.printer2.Defaults
import app.settings.AppHelper
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.WeldevikServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The preview of a sent message refreshes it from the server: new reactions and the edit-expiry date. */
@RunWith(RobolectricTestRunner::class)
class InboxPreviewActivityTest {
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
        val rowId = AppHelper.getPoolInstance().insertInboxMessage(
            InboxEntity(uid = null, serverUid = uid, messageType = 0, dataServerType = Defaults.PROD)
        ).toInt()
        // A visitor of the print's web page leaves a reaction.
        OkHttpClient().newCall(
            Request.Builder().url(server.baseUrl() + "/np/$uid/reactions")
                .post("""{"content":"Nice","coordinates":[0.5,0.5]}""".toRequestBody("application/json".toMediaType())).build()
        ).execute().close()

        val entity = AppHelper.getPoolInstance().getInboxMessageByServerUid(uid)!!
        val activity = Robolectric.buildActivity(
            InboxPreviewActivity::class.java, Intent().putExtra("inbox_preview_Entity", entity)
        ).setup().get()
        StandIn.waitFor { activity.binding.group.visibility == View.VISIBLE }

        val stored = AppHelper.getPoolInstance().getInboxMessageByServerUid(uid)!!
        assertEquals(rowId, stored.uid)
        assertEquals(1, stored.reactionCount)
        assertEquals(ReactionState.IS_REACTED.value, stored.reactionStatus)
        val expiry = Date(server.print(uid).uploadDate + 30L * 24 * 3600 * 1000)
        assertEquals(SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(expiry), activity.binding.dateView.text.toString())
    }
}
