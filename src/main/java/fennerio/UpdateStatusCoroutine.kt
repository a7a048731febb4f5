/*
 * Reports the print's download to the server and hands the response status to the callback.
 */
package fennerio

import api.ApiClient

class UpdateStatusCoroutine(private val downloader: NetworkPrintDownloader, private val callback: (Int) -> Unit) {
    suspend fun run() {

        val resp = ApiClient.updateNetworkDownload(downloader.requestId, downloader.serverUid, false)

        callback(resp.status)
    }
}
