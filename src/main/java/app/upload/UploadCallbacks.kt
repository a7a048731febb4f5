package app.upload

/** Told how much of a file upload has been sent, in percent. */
interface UploadCallbacks {
    fun onProgressUpdate(percentage: Int)
}

/** The progress listener a file upload is made with. */
typealias UploadFileInfo = UploadCallbacks
