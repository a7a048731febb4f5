/*
 * Builds a NetworkPrintDownloader on a set-up DynamicLinkDownloaderActivity and checks only the
 * record that buildRecord returns from a canned response. The cases cover two download sources and
 * different mixes of in-app and outside reactions.
 */
package fennerio

import com.elsadex.instaxsquarelink.api.responsemodel.DownloadData
import com.elsadex.instaxsquarelink.api.responsemodel.NetworkFenneRioResponse
import com.elsadex.instaxsquarelink.api.responsemodel.ReactionDetailArrayItem
import com.elsadex.instaxsquarelink.ui.dynamiclink.DynamicLinkDownloaderActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** How a downloaded print becomes a received message: its expiry and its reaction state. */
@RunWith(RobolectricTestRunner::class)
class NetworkPrintDownloaderTest {
    /**
     * The Boolean is the reaction's from-app flag; the coordinates, ids and text are fixed.
     */
    private fun reaction(fromApp: Boolean) = ReactionDetailArrayItem(mutableListOf(0.5f, 0.5f), fromApp, "id", "by", "Nice")

    /**
     * The first timestamp becomes createdDate and is the base of the expiry; the second is not
     * checked here.
     */
    private fun response(vararg reactions: ReactionDetailArrayItem) = NetworkFenneRioResponse(
        DownloadData("print-1", reactions.toList(), "sq", "2024-01-31T10:00:00.000", emptyList(), "T1", "2024-02-01T08:00:00.000"),
        "", 0
    )

    /**
     * The callbacks do nothing because only buildRecord's return value is checked. The 2 passed
     * here comes back as dataServerType.
     */
    private fun record(type: DownloadSource, response: NetworkFenneRioResponse) =
        NetworkPrintDownloader(Robolectric.buildActivity(DynamicLinkDownloaderActivity::class.java).setup().get(), "print-1", type, 2, object : ActivityRunnable {
            override fun onSuccess(reactionCount: Int, messageType: String, fontColor: String, backgroundColor: String) = Unit
            override fun onErrorCode(errorCode: Int) = Unit
            override fun onFailure() = Unit
        }, null).buildRecord(response, null, null, type)

    @Test
    fun receivedMessageExpiresThirtyDaysAfterUpload() {
        val message = record(DownloadSource.DOWNLOAD_FROM_WEB_UI, response(reaction(true)))
        val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // 2024 is a leap year, so 2024-01-31T10:00 plus 30 days is 2024-03-01T10:00, with both
        // read as UTC.
        assertEquals(utc.parse("2024-03-01T10:00:00.000"), message.expiryDate)
        assertEquals(utc.parse("2024-01-31T10:00:00.000"), message.createdDate)
        assertEquals(1, message.messageType)
        assertEquals(2, message.dataServerType)
        assertEquals(1, message.reactionCount)
        assertEquals(3, message.reactionStatus)
    }

    @Test
    fun webPrintIsReactedOnlyWithReactionsFromOutsideTheApp() {
        // With PRINT_FROM_WEB_UI, an in-app reaction alone gives status 2, and adding one with
        // fromApp false gives 3. DOWNLOAD_FROM_WEB_UI in the first test gives 3 with the in-app
        // reaction alone.
        assertEquals(2, record(DownloadSource.PRINT_FROM_WEB_UI, response(reaction(true))).reactionStatus)
        assertEquals(3, record(DownloadSource.PRINT_FROM_WEB_UI, response(reaction(true), reaction(false))).reactionStatus)
    }
}
