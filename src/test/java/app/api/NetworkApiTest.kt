/*
 * These Robolectric tests run the app's API client against a local WeldevikServer. Before each
 * test the app's server setting is pointed at that server, and after the test the setting is
 * cleared. Each test acts as smartphone phone-1 with no stored token. The tests check
 * smartphone-auth token handling (retries on 1012, the retry limit, dropping the token on 401) and
 * printer registration. They also check the network-print upload, publish, short-URL and download
 * flow, and the status for an unreachable server. Auth attempts are counted from the server's
 * request log.
 */
package app.api

import app.prefs.PreferenceStore
import app.printer.WeldevikInfo
import app.printer2.ConnectInfoRequest
import app.printer2.Defaults
import app.printer2.ServerEnvironment
import app.printer2.savePrinterRegistration
import app.upload.UploadCallbacks
import com.elsadex.instaxsquarelink.api.requestmodel.ImageDetailArray
import com.elsadex.instaxsquarelink.api.requestmodel.UpdateNetworkPrintRequestModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.WeldevikServer
import java.io.File
import java.net.ServerSocket

/** The maker's API, through the app's client, against the stand-in server on this machine. */
@RunWith(RobolectricTestRunner::class)
class NetworkApiTest {
    private lateinit var server: WeldevikServer
    private val prefs get() = PreferenceStore.instance
    /**
     * Same key form that StandIn.actAs clears: server type and region of the stored app region,
     * then _serverToken.
     */
    private val tokenKey get() = "${Defaults.serverTypeFor(prefs.appRegion)}_${prefs.appRegion}_serverToken"
    private fun authRequests() = server.requests().count { it == "POST /api/smartphone/auth" }

    @Before
    fun startServer() {
        server = StandIn.start()
        // The token is removed here, so the first call of each test has to authenticate.
        StandIn.actAs("phone-1")
    }

    @After
    fun stopServer() = StandIn.stop(server)

    @Test
    fun smartphoneAuthStoresTokenAfterRetryingOn1012() = runBlocking {
        // The first two auth calls answer 1012 and the third succeeds: one try plus two retries
        // give the 3 auth requests counted below.
        server.failNext("/api/smartphone/auth", 1012, 2)
        assertEquals(0, api.ApiClient.sendAnalyticStatus(true).status)
        val token = prefs.preferences.getString(tokenKey, null)
        assertNotNull(token)
        assertEquals(3, authRequests())
        assertEquals(true, server.analyticsStatus["phone-1"]!!["analyticsStatus"])
        // The stored token is used as it is.
        val auth = ConnectInfoRequest(Defaults.PROD).execute()
        // The count stays at 3, so the Bearer header was built from the stored token without
        // authenticating again.
        assertEquals("Bearer $token", auth.authorization)
        assertEquals(3, authRequests())
    }

    @Test
    fun smartphoneAuthGivesUpAfterThreeRetries() = runBlocking {
        // With 10 failures queued, the client stops after the first try and three retries (4
        // requests) and passes 1012 back without storing a token.
        server.failNext("/api/smartphone/auth", 1012, 10)
        assertEquals(1012, api.ApiClient.sendAnalyticStatus(true).status)
        assertNull(prefs.preferences.getString(tokenKey, null))
        assertEquals(4, authRequests())
    }

    @Test
    fun unauthorizedDropsTheStoredToken() = runBlocking {
        assertEquals(0, api.ApiClient.sendAnalyticStatus(true).status)
        val first = prefs.preferences.getString(tokenKey, null)
        assertNotNull(first)
        server.expireTokens()
        // Once the server forgets its tokens, the stored one draws 401 and the client removes it
        // rather than trying again.
        assertEquals(401, api.ApiClient.sendAnalyticStatus(true).status)
        assertNull(prefs.preferences.getString(tokenKey, null))
        // The next call authenticates again.
        assertEquals(0, api.ApiClient.sendAnalyticStatus(false).status)
        // The new token differs from the first one, so it really came from a new auth.
        assertTrue(prefs.preferences.getString(tokenKey, null) != first)
    }

    @Test
    fun printerRegistrationIsStoredOnServerAndInPreferences() = runBlocking {
        val info = WeldevikInfo().apply { fwRevision = "01.05" }
        // Expected to write both the server's printer record and the preference key for the PROD
        // server and serial SQ-1234.
        savePrinterRegistration("SQ-1234", info, "white", null)
        assertEquals("white", server.printers["SQ-1234"]!!["cameraColor"])
        assertEquals("01.05", server.printers["SQ-1234"]!!["firmwareVersion"])
        assertNotNull(prefs.preferences.getString(prefs.registerPrinterKey(Defaults.PROD, "SQ-1234"), null))
    }

    @Test
    fun networkPrintUploadPublishAndShortUrl() = runBlocking {
        // Asks for one upload slot; the answer carries the print uid and a single upload URL with
        // its image uid.
        val slots = WeldevikApiClient.getNetworkPrintUploadUrl(1, "SQ-1234")
        assertEquals(0, slots.status)
        val uid = slots.data!!.uid!!
        val slot = slots.data!!.imageUploadUrlAndUid!!.single()
        // 2000 bytes in 400-byte chunks give 5 chunks, so progress goes up by 400/2000 = 20
        // percent per report.
        val image = File(RuntimeEnvironment.getApplication().cacheDir, "print.jpg").apply { writeBytes(ByteArray(2000) { it.toByte() }) }
        val progress = ArrayList<Int>()
        val listener = object : UploadCallbacks {
            override fun onProgressUpdate(percentage: Int) {
                progress.add(percentage)
            }
        }
        val upload = FileUploadCall(image, listener, WeldevikApiClient.instance, slot.imageUploadUrl!!).execute()
        assertEquals(0, upload.status)
        // Progress is told after each 400-byte chunk is sent.
        assertEquals(listOf(20, 40, 60, 80, 100), progress)

        // Publishes the print with the image uid of the uploaded slot; the server answers with the
        // PROD base URL followed by the uid.
        val request = UpdateNetworkPrintRequestModel(
            "1.6.0", null, "white", "SQ-1234", null, "01.05",
            listOf(ImageDetailArray("sum", slot.imageUid, "me", 0)), "fcm", "android", true, null, emptyList(), "T1"
        )
        val published = WeldevikApiClient.updateNetworkPrintUrl(uid, request)
        assertEquals(0, published.status)
        assertEquals(ServerEnvironment.PROD.url + uid, published.data)

        // The deeplink of the short URL carries a code in its sc parameter, and getUrl must
        // resolve that code back to this same long URL.
        val longUrl = ServerEnvironment.PROD.url + "?uid=$uid&deepLinkType=1"
        val short = GenerateShortUrlCall(WeldevikApiClient.instance, longUrl).execute()
        assertEquals(0, short.statusCode)
        val code = android.net.Uri.parse(short.responseData!!.deeplink).getQueryParameter("sc")!!
        assertEquals(longUrl, api.ApiClient.getUrl(code).responseData)

        // The server holds the uploaded bytes under uid/imageUid, and the download answer's
        // collage URL must end with that image uid.
        val download = api.ApiClient.downloadNetworkPrint(Defaults.PROD, uid)
        assertEquals(0, download.status)
        assertEquals(image.readBytes().size, server.blobs["$uid/${slot.imageUid}"]!!.size)
        assertTrue(download.downloadData!!.collageImageUrl!!.endsWith(slot.imageUid!!))
    }

    @Test
    fun unreachableServerAnswersNoConnection() = runBlocking {
        // The port is free and closed again before use, so nothing listens there; the client
        // answers with status 1013 instead of throwing. The @After step clears the setting.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty(ServerEnvironment.SERVER_SETTING, "http://localhost:$port")
        assertEquals(1013, api.ApiClient.getUrl("abc").statusCode)
    }
}
