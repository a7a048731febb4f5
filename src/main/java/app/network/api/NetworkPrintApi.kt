/*
 * Declares the network print calls as suspend functions on an annotated REST client; each returns
 * an ApiResult and may throw IOException. Every call but downloadFile sends a token and a device
 * description as the Authorization and User-Agent headers. Most calls name the print by its uid in
 * the path, so the same path serves several actions and the HTTP method alone chooses among them.
 * downloadFile takes a full URL and returns the raw response body.
 */
package app.network.api

import com.elsadex.instaxsquarelink.api.requestmodel.NetworkPrintUrlRequestModel
import com.elsadex.instaxsquarelink.api.requestmodel.UpdateNetworkPrintRequestModel
import com.elsadex.instaxsquarelink.api.responsemodel.GetNetworkPrintUploadUrlResponse
import com.elsadex.instaxsquarelink.api.responsemodel.GetUpdateNetworkPrintUrlResponse
import com.elsadex.instaxsquarelink.api.responsemodel.NetworkFenneRioResponse
import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel
import com.elsadex.instaxsquarelink.api.responsemodel.UpdateNetworkDownloadResponse
import okhttp3.ResponseBody
import restclient.ApiResult
import restclient.Body
import restclient.DELETE
import restclient.GET
import restclient.Header
import restclient.POST
import restclient.PUT
import restclient.Path
import restclient.Query
import restclient.Url
import java.io.IOException

/** Network print: upload URLs, the print record, its download count, deletion, and file download. */
interface NetworkPrintApi {
    /**
     * Takes no uid: the print is described only by the request body, and the response carries what
     * the server hands out for the upload.
     */
    @POST("networkprint/uploadurl")
    @Throws(IOException::class)
    suspend fun getNetworkPrintUploadUrl(
        @Header("Authorization") token: String,
        @Header("User-Agent") deviceInfo: String,
        @Body request: NetworkPrintUrlRequestModel
    ): ApiResult<GetNetworkPrintUploadUrlResponse>

    /**
     * PUT on the same path as the GET and DELETE below; the request body carries the update.
     */
    @PUT("networkprint/{uid}")
    @Throws(IOException::class)
    suspend fun updateNetworkPrintUrl(
        @Header("Authorization") token: String,
        @Header("User-Agent") deviceInfo: String,
        @Path("uid") uid: String,
        @Body request: UpdateNetworkPrintRequestModel
    ): ApiResult<GetUpdateNetworkPrintUrlResponse>

    /**
     * Shares networkprint/{uid} with the update and the delete, so changing this one annotation
     * changes what the server does.
     */
    @GET("networkprint/{uid}")
    @Throws(IOException::class)
    suspend fun downloadNetworkPrint(
        @Header("Authorization") token: String,
        @Header("User-Agent") deviceInfo: String,
        @Path("uid") uid: String
    ): ApiResult<NetworkFenneRioResponse>

    /** Records this smartphone as a recipient; forced records it again. */
    @POST("networkprint/{uid}/download")
    @Throws(IOException::class)
    suspend fun updateNetworkDownload(
        @Header("Authorization") token: String,
        @Header("User-Agent") deviceInfo: String,
        @Path("uid") uid: String,
        @Query("forced") forced: Boolean
    ): ApiResult<UpdateNetworkDownloadResponse>

    /** Whether the print still exists and can be answered. */
    @GET("networkprint/{uid}/status")
    @Throws(IOException::class)
    suspend fun getNetworkPrintStatus(
        @Header("Authorization") token: String,
        @Header("User-Agent") deviceInfo: String,
        @Path("uid") uid: String
    ): ApiResult<ServerResponseModel>

    /** The sender deletes the print. */
    @DELETE("networkprint/{uid}")
    @Throws(IOException::class)
    suspend fun deleteNetworkPrint(
        @Header("Authorization") token: String,
        @Header("User-Agent") deviceInfo: String,
        @Path("uid") uid: String
    ): ApiResult<ServerResponseModel>

    /** A recipient removes the print from its inbox. */
    @DELETE("networkprint/{uid}/download")
    @Throws(IOException::class)
    suspend fun deleteReceivedNetworkPrint(
        @Header("Authorization") token: String,
        @Header("User-Agent") deviceInfo: String,
        @Path("uid") uid: String
    ): ApiResult<ServerResponseModel>

    @GET
    @Throws(IOException::class)
    suspend fun downloadFile(@Url url: String): ApiResult<ResponseBody>
}
