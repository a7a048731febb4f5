package callback

/** Gets the id or path a download produced. */
typealias DownloadCallback = (String) -> Unit
