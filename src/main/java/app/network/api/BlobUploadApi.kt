package app.network.api

import okhttp3.RequestBody
import restclient.ApiResult
import restclient.Body
import restclient.PUT
import restclient.Url
import java.io.IOException

/** Puts a file at the upload URL the server handed out; the URL itself grants the right to write. */
interface BlobUploadApi {
    @PUT
    @Throws(IOException::class)
    suspend fun uploadBlob(@Url uploadUrl: String, @Body body: RequestBody): ApiResult<Unit>
}
