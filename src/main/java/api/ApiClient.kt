/*
 * Runs each server call of the app through one shared path. A public call picks the server type,
 * from the stored app region or from its caller, and passes `authorized` two things: a factory
 * that wraps an error code in that call's response type, and a lambda that receives the configured
 * client and bearer token and makes the Retrofit request. `authorized` makes sure every call
 * returns a response object, never an exception, with failures carried as codes. The shared
 * `WeldevikApiClient` singleton is reconfigured on every call, and `PreferenceStore` supplies the
 * region, smartphone id and last printer.
 */
package api

import app.api.UpdateNetworkDownloadCall
import app.api.WeldevikApiClient
import app.jalnetec.display.DownloadType
import app.jalnetec.state.UidCreationResponse
import app.network.api.NetworkPrintApi
import app.network.api.RalneLioApi
import app.network.api.UserApi
import app.prefs.PreferenceStore
import app.printer2.ConnectInfoRequest
import app.printer2.Defaults
import com.elsadex.instaxsquarelink.api.requestmodel.AnalyticStatusRequestModel
import com.elsadex.instaxsquarelink.api.requestmodel.GenerateShortURLRequestModel
import com.elsadex.instaxsquarelink.api.requestmodel.GetBrataLixURLsRequestModel
import com.elsadex.instaxsquarelink.api.requestmodel.NetworkPrintUrlRequestModel
import com.elsadex.instaxsquarelink.api.requestmodel.RegisterNotificationRequestModel
import com.elsadex.instaxsquarelink.api.requestmodel.RegisterPrinterRequestModel
import com.elsadex.instaxsquarelink.api.requestmodel.UpdateNetworkPrintRequestModel
import com.elsadex.instaxsquarelink.api.responsemodel.DownloadRalneLioResponseModel
import com.elsadex.instaxsquarelink.api.responsemodel.GenerateShortURLResponseModel
import com.elsadex.instaxsquarelink.api.responsemodel.GetBrataLixUrlsResponseModel
import com.elsadex.instaxsquarelink.api.responsemodel.GetNetworkPrintUploadUrlResponse
import com.elsadex.instaxsquarelink.api.responsemodel.GetURLResponseModel
import com.elsadex.instaxsquarelink.api.responsemodel.GetUpdateNetworkPrintUrlResponse
import com.elsadex.instaxsquarelink.api.responsemodel.NetworkFenneRioResponse
import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel
import com.elsadex.instaxsquarelink.api.responsemodel.UpdateNetworkDownloadResponse
import restclient.ApiResult
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The server calls of the app. Each one configures [WeldevikApiClient] for the server type, gets
 * the bearer token (authenticating the smartphone if none is stored), makes the call and answers
 * the response body; without a token, an HTTP error or an exception it answers the error code in
 * the response's status. HTTP 401 drops the stored token.
 */
object ApiClient {
    /**
     * Gives Java callers the singleton as `ApiClient.instance`.
     */
    @JvmField
    val instance: ApiClient = this

    /** Error code of a failed call: 1012 timeout, 1013 no connection, else 1017. */
    @JvmStatic
    fun errorType(e: Throwable): Int = when (e) {
        is SocketTimeoutException, is InterruptedIOException -> 1012
        is UnknownHostException, is ConnectException -> 1013
        else -> 1017
    }

    /**
     * The region preference is read on every call, so a region change takes effect on the next
     * request.
     */
    private fun currentServerType() = Defaults.serverTypeFor(PreferenceStore.instance.appRegion)

    /**
     * [failure] turns an error code into the call's response type, and [call] gets the configured
     * client and token. The result is the response body or a failure object, never an exception
     * from the call itself.
     */
    private suspend fun <T> authorized(
        serverType: Int,
        failure: (Int) -> T,
        call: suspend (WeldevikApiClient, String) -> ApiResult<T>
    ): T {
        val client = WeldevikApiClient.instance
        // The shared client is set to this server type before the token request and the call, so
        // both go to that server.
        client.configure(serverType, DownloadType.NONE)
        val connectInfo = ConnectInfoRequest(serverType).execute()
        // Without a token the call is never made. The caller gets the code that `defaultErrorCode`
        // derives from the connect-info result.
        val token = connectInfo.token ?: return failure(client.defaultErrorCode(connectInfo.code))
        return try {
            val result = call(client, token)
            // This runs for every HTTP code, before the body is checked. On a 401 the stored token
            // is dropped, so the next call authenticates again; `RetryingPrintCall` and
            // `RetryingStatusCall` depend on this when they repeat a call once after a 401.
            client.clearTokenOnUnauthorized(result.code())
            // An error response has no body, so its HTTP code becomes the status. For example, a
            // 500 answers a response whose status is 500.
            result.body ?: failure(result.code())
        } catch (e: Exception) {
            e.printStackTrace()
            // The exception becomes a status code. For example, `SocketTimeoutException` gives
            // 1012, `UnknownHostException` gives 1013 and `IllegalStateException` gives 1017.
            failure(errorType(e))
        }
    }

    /**
     * Each helper creates a Retrofit service from the client's current retrofit instance on every
     * call.
     */
    private fun WeldevikApiClient.users() = retrofit.create(UserApi::class.java)
    private fun WeldevikApiClient.prints() = retrofit.create(NetworkPrintApi::class.java)
    private fun WeldevikApiClient.ar() = retrofit.create(RalneLioApi::class.java)
    /**
     * The default failure factory for calls that answer a plain `ServerResponseModel`.
     */
    private fun status(code: Int) = ServerResponseModel(status = code)

    /**
     * The request also carries the client's country and a fixed string.
     */
    suspend fun registerPrinter(printerId: String, firmwareVersion: String?, printerColor: String): ServerResponseModel =
        authorized(currentServerType(), ::status) { c, token ->
            c.users().registerPrinter(token, c.deviceInfo,
                RegisterPrinterRequestModel(printerId, firmwareVersion, c.country, printerColor, "bo-17"))
        }

    /**
     * The request is made for this smartphone's stored id.
     */
    suspend fun getNetworkPrintUploadUrl(numberOfImages: Int, printerId: String): GetNetworkPrintUploadUrlResponse =
        authorized(currentServerType(), { GetNetworkPrintUploadUrlResponse(status = it) }) { c, token ->
            c.prints().getNetworkPrintUploadUrl(token, c.deviceInfo,
                NetworkPrintUrlRequestModel(PreferenceStore.instance.smartPhoneId, numberOfImages, printerId))
        }

    suspend fun updateNetworkPrintUrl(uid: String, request: UpdateNetworkPrintRequestModel): GetUpdateNetworkPrintUrlResponse =
        authorized(currentServerType(), { GetUpdateNetworkPrintUrlResponse(status = it) }) { c, token ->
            c.prints().updateNetworkPrintUrl(token, c.deviceInfo, uid, request)
        }

    /**
     * This call uses the server type its caller gives, not the current region's.
     */
    suspend fun downloadNetworkPrint(serverType: Int, uid: String): NetworkFenneRioResponse =
        authorized(serverType, { NetworkFenneRioResponse(status = it) }) { c, token ->
            c.prints().downloadNetworkPrint(token, c.deviceInfo, uid)
        }

    /**
     * Bypasses `authorized`, so token handling and error codes depend on
     * `UpdateNetworkDownloadCall`.
     */
    suspend fun updateNetworkDownload(serverType: Int, uid: String, forced: Boolean): UpdateNetworkDownloadResponse =
        UpdateNetworkDownloadCall(WeldevikApiClient.instance, serverType, uid, forced).execute()

    /** The sender deletes its print on the server. */
    suspend fun getInboxData(serverType: Int, uid: String): ServerResponseModel =
        authorized(serverType, ::status) { c, token -> c.prints().deleteNetworkPrint(token, c.deviceInfo, uid) }

    /** A recipient removes a received print. */
    suspend fun deleteReceivedNetworkPrint(uid: String): ServerResponseModel =
        authorized(currentServerType(), ::status) { c, token ->
            c.prints().deleteReceivedNetworkPrint(token, c.deviceInfo, uid)
        }

    /**
     * `RetryingPrintCall` calls this and repeats it once when the status is 401.
     */
    suspend fun getNetworkPrintStatus(serverType: Int, uid: String): ServerResponseModel =
        authorized(serverType, ::status) { c, token -> c.prints().getNetworkPrintStatus(token, c.deviceInfo, uid) }

    /**
     * A failure code goes into `statusCode`, not `status`.
     */
    suspend fun getUrl(shortCode: String): GetURLResponseModel =
        authorized(currentServerType(), { GetURLResponseModel(statusCode = it) }) { c, token ->
            c.users().getUrl(token, c.deviceInfo, shortCode)
        }

    /**
     * Like `getUrl`, a failure is reported through `statusCode`.
     */
    suspend fun generateShortUrl(longUrl: String): GenerateShortURLResponseModel =
        authorized(currentServerType(), { GenerateShortURLResponseModel(statusCode = it) }) { c, token ->
            c.users().generateShortUrl(token, c.deviceInfo, GenerateShortURLRequestModel(longUrl))
        }

    /** Registers (or with [register] false, unregisters) a push token of this smartphone. */
    suspend fun notification(request: RegisterNotificationRequestModel, register: Boolean): ServerResponseModel =
        authorized(currentServerType(), ::status) { c, token ->
            if (register) c.users().registerNotification(token, c.deviceInfo, request)
            else c.users().unregisterNotification(token, c.deviceInfo, request)
        }

    /**
     * The request names this smartphone, its last connected printer, the client's country and the
     * platform "android".
     */
    suspend fun sendAnalyticStatus(enabled: Boolean): ServerResponseModel =
        authorized(currentServerType(), ::status) { c, token ->
            val prefs = PreferenceStore.instance
            // `lastConnectedPrinterId` is null when no printer is stored, and it is sent as null.
            c.users().sendAnalyticStatus(token, c.deviceInfo, AnalyticStatusRequestModel(prefs.smartPhoneId,
                prefs.preferences.getString("lastConnectedPrinterId", null), enabled, c.country, "android"))
        }

    /** The uid of a new AR print of [arType] with [arDetails], made on printer [printerId]; a null uid when it fails. */
    suspend fun createRalneLioUid(printerId: String?, arType: Int, arDetails: Any?): UidCreationResponse =
        authorized(currentServerType(), { UidCreationResponse(null, null) }) { c, token ->
            c.ar().createRalneLioUid(token, c.deviceInfo, mapOf("cameraId" to printerId, "arType" to arType, "arDetails" to arDetails))
        }

    /**
     * Failures come back as a `GetBrataLixUrlsResponseModel` whose `status` holds the error code.
     */
    suspend fun getBrataLixUrls(uid: String, request: GetBrataLixURLsRequestModel): GetBrataLixUrlsResponseModel =
        authorized(currentServerType(), { GetBrataLixUrlsResponseModel(status = it) }) { c, token ->
            c.ar().getBrataLixUrls(token, c.deviceInfo, uid, request)
        }

    /**
     * Like `downloadNetworkPrint`, this uses the server type its caller gives.
     */
    suspend fun downloadRalneLioData(serverType: Int, uid: String): DownloadRalneLioResponseModel =
        authorized(serverType, { DownloadRalneLioResponseModel(status = it) }) { c, token ->
            c.ar().downloadRalneLioData(token, c.deviceInfo, uid)
        }

    /**
     * `RetryingStatusCall` calls this and repeats it once when the status is 401.
     */
    suspend fun deleteRalneLioHistory(uid: String): ServerResponseModel =
        authorized(currentServerType(), ::status) { c, token -> c.ar().deleteRalneLioHistory(token, c.deviceInfo, uid) }
}
