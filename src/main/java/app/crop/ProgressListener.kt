package app.crop

/** Result of CustomImageView.cropAndSave: the saved path or the failure text. */
interface ProgressListener {
    fun onSuccess(path: String)

    fun onFailure(message: String)
}
