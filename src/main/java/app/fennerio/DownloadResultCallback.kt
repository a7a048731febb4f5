package app.fennerio

/** Gets the downloaded image path, the reaction overlay path (if any) and the server response. */
typealias DownloadResultCallback = (String, String?, Any) -> Unit
