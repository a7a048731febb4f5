/*
 * Declares the AR print calls on the annotated REST client, each a suspend function returning
 * ApiResult that may throw IOException. A uid is created first; the other AR calls take it, by
 * query for the image upload URLs and by path for the data and its deletion. downloadFile alone
 * takes a full URL and sends no headers.
 */
package app.network.api

import app.jalnetec.state.UidCreationResponse
import com.elsadex.instaxsquarelink.api.requestmodel.GetBrataLixURLsRequestModel
import com.elsadex.instaxsquarelink.api.responsemodel.DownloadRalneLioResponseModel
import com.elsadex.instaxsquarelink.api.responsemodel.GetBrataLixUrlsResponseModel
import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel
import okhttp3.ResponseBody
import restclient.ApiResult
import restclient.Body
import restclient.DELETE
import restclient.GET
import restclient.Header
import restclient.POST
import restclient.Path
import restclient.Query
import restclient.Url
import java.io.IOException

/** AR prints: the uid of a new one, the upload URLs of its images, its data, deleting it, and file download. */
interface RalneLioApi {
    /** Creates an AR print before it is printed: [request] holds cameraId, arType and arDetails. */
    @POST("ar/uid")
    @Throws(IOException::class)
    suspend fun createRalneLioUid(
        @Header("Authorization") token: String,
        @Header("User-Agent") deviceInfo: String,
        @Body request: Map<String, Any?>
    ): ApiResult<UidCreationResponse>

    /**
     * The uid goes in the query here, not in the path, unlike the GET and DELETE below.
     */
    @POST("ar/urls")
    @Throws(IOException::class)
    suspend fun getBrataLixUrls(
        @Header("Authorization") token: String,
        @Header("User-Agent") deviceInfo: String,
        @Query("uid") uid: String,
        @Body request: GetBrataLixURLsRequestModel
    ): ApiResult<GetBrataLixUrlsResponseModel>

    /**
     * GET and DELETE share ar/{uid}; only the HTTP method separates reading the data from deleting
     * it.
     */
    @GET("ar/{uid}")
    @Throws(IOException::class)
    suspend fun downloadRalneLioData(
        @Header("Authorization") token: String,
        @Header("User-Agent") deviceInfo: String,
        @Path("uid") uid: String
    ): ApiResult<DownloadRalneLioResponseModel>

    @DELETE("ar/{uid}")
    @Throws(IOException::class)
    suspend fun deleteRalneLioHistory(
        @Header("Authorization") token: String,
        @Header("User-Agent") deviceInfo: String,
        @Path("uid") uid: String
    ): ApiResult<ServerResponseModel>

    /**
     * The same raw download as in NetworkPrintApi: an absolute URL, no auth headers, a body the
     * caller must close.
     */
    @GET
    @Throws(IOException::class)
    suspend fun downloadFile(@Url url: String): ApiResult<ResponseBody>
}
