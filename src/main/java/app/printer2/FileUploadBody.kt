/*
 * Streams a file as an octet-stream OkHttp request body and reports upload progress as a
 * whole-number percentage to an UploadCallbacks listener. OkHttp takes the size from contentLength
 * and calls writeTo to copy the file into the sink.
 */
package app.printer2

import app.upload.UploadCallbacks
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.FileInputStream

class FileUploadBody(
    private val file: File,
    private val progressListener: UploadCallbacks
) : RequestBody() {
    private val mediaType = "application/octet-stream"
    override fun contentLength(): Long {
        return file.length()
    }

    override fun contentType(): MediaType? {
        return mediaType.toMediaTypeOrNull()
    }

    override fun writeTo(sink: BufferedSink) {
        // The file is copied 400 bytes at a time, so a 1,000-byte file reports 40, 80 and then
        // 100.
        val bufferSize = 400
        val buffer = ByteArray(bufferSize)
        val `in` = FileInputStream(file)
        var uploaded = 0.0
        `in`.use {
            var read: Int
            while (it.read(buffer).also { value ->
                    read = value
                } != -1) {
                // The percentage is reported after each chunk is written. It is computed from the
                // bytes counted so far against the file length.
                uploaded += read
                sink.write(buffer, 0, read)
                progressListener.onProgressUpdate(((uploaded / file.length()) * 100).toInt())
            }
        }
    }
}
