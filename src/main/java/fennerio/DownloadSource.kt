package fennerio

/** Why a network print is downloaded: opened from a push or link, printed from the web UI, or refreshed. */
enum class DownloadSource {
    DOWNLOAD_FROM_WEB_UI,
    PRINT_FROM_WEB_UI,
    FETCH_LATEST_DATA
}
