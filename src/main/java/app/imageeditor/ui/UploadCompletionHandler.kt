package app.imageeditor.ui

/** The collage upload hands the server's upload URLs to this handler. */
typealias UploadCompletionHandler = UploadUrlResponseHandler
