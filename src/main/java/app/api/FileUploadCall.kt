/*
 * Uploads a file with its upload info to the blob upload API using the given token. The outcome
 * comes back as a ServerResponseModel status instead of a thrown error.
 */
package app.api

import android.support.v4.media.a_2
import app.network.api.BlobUploadApi
import app.printer2.FileUploadBody
import app.upload.UploadFileInfo
import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel
import java.io.File

internal class FileUploadCall(
    private val file: File,
    private val fileInfo: UploadFileInfo,
    private val client: WeldevikApiClient,
    private val token: String
) {
    suspend fun execute(): ServerResponseModel {
        val body = FileUploadBody(file, fileInfo)
        val api = client.retrofit.create(BlobUploadApi::class.java)
        try {
            val result = api.uploadBlob(token, body)
            // Status 0 means success. Otherwise the HTTP code, such as 413, is passed through, and
            // any exception is caught and handed to a_2.p for the status.
            return ServerResponseModel(
                status = if (result.response.isSuccessful) 0 else result.response.code()
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return ServerResponseModel(status = a_2.p(e))
        }
    }
}
