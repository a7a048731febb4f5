/*
 * Declares account-level calls on the annotated REST client: smartphone authentication, printer
 * and notification registration, analytics status, and short-link creation and lookup. Each is a
 * suspend function returning ApiResult that may throw IOException, and each sends a device
 * description as User-Agent. The caller passes the token and the device description on every call.
 */
package app.network.api

import com.elsadex.instaxsquarelink.api.requestmodel.AnalyticStatusRequestModel
import com.elsadex.instaxsquarelink.api.requestmodel.GenerateShortURLRequestModel
import com.elsadex.instaxsquarelink.api.requestmodel.RegisterNotificationRequestModel
import com.elsadex.instaxsquarelink.api.requestmodel.RegisterPrinterRequestModel
import com.elsadex.instaxsquarelink.api.requestmodel.SmartPhoneAuthRequestModel
import com.elsadex.instaxsquarelink.api.responsemodel.GenerateShortURLResponseModel
import com.elsadex.instaxsquarelink.api.responsemodel.GetURLResponseModel
import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel
import restclient.ApiResult
import restclient.Body
import restclient.GET
import restclient.Header
import restclient.POST
import restclient.Query
import java.io.IOException

/** Smartphone, printer, notification, analytics and link calls; all but the first take the bearer token. */
interface UserApi {
    /**
     * Sends no Authorization header; the request body alone identifies the smartphone, so this
     * call needs no token.
     */
    @POST("smartphone/auth")
    @Throws(IOException::class)
    suspend fun authenticateSmartphone(
        @Header("User-Agent") deviceInfo: String,
        @Body request: SmartPhoneAuthRequestModel
    ): ApiResult<ServerResponseModel>

    /**
     * The printer to register is described by the request body; the token ties it to the caller.
     */
    @POST("printer/register")
    @Throws(IOException::class)
    suspend fun registerPrinter(
        @Header("Authorization") token: String,
        @Header("User-Agent") deviceInfo: String,
        @Body request: RegisterPrinterRequestModel
    ): ApiResult<ServerResponseModel>

    /**
     * Register and unregister use one request model; only the path tells the server which to do.
     */
    @POST("notification/register")
    @Throws(IOException::class)
    suspend fun registerNotification(
        @Header("Authorization") token: String,
        @Header("User-Agent") deviceInfo: String,
        @Body request: RegisterNotificationRequestModel
    ): ApiResult<ServerResponseModel>

    /**
     * Same headers and body as notification/register above.
     */
    @POST("notification/unregister")
    @Throws(IOException::class)
    suspend fun unregisterNotification(
        @Header("Authorization") token: String,
        @Header("User-Agent") deviceInfo: String,
        @Body request: RegisterNotificationRequestModel
    ): ApiResult<ServerResponseModel>

    /**
     * The status to report travels in the request body.
     */
    @POST("analytics/status")
    @Throws(IOException::class)
    suspend fun sendAnalyticStatus(
        @Header("Authorization") token: String,
        @Header("User-Agent") deviceInfo: String,
        @Body request: AnalyticStatusRequestModel
    ): ApiResult<ServerResponseModel>

    /**
     * Creates a short link; getUrl below turns its short code back into the long URL.
     */
    @POST("shorturl")
    @Throws(IOException::class)
    suspend fun generateShortUrl(
        @Header("Authorization") token: String,
        @Header("User-Agent") deviceInfo: String,
        @Body request: GenerateShortURLRequestModel
    ): ApiResult<GenerateShortURLResponseModel>

    /** Resolves the short code of a QR link to the long URL it stands for. */
    @GET("url")
    @Throws(IOException::class)
    suspend fun getUrl(
        @Header("Authorization") token: String,
        @Header("User-Agent") deviceInfo: String,
        @Query("sc") shortCode: String
    ): ApiResult<GetURLResponseModel>
}
