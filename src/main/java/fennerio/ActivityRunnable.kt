package fennerio

import app.settings.AppHelper

/**
 * What a [NetworkPrintDownloader] reports to: progress (0..100) or an error code through [run],
 * then the end of the download. By default the end becomes [onSuccess] with the stored message's
 * reaction count and message type, or [onErrorCode] with a non-zero status.
 */
interface ActivityRunnable {
    fun onSuccess(reactionCount: Int, messageType: String, fontColor: String, backgroundColor: String)

    fun onErrorCode(errorCode: Int)

    fun onFailure()

    /** Values above 100 are error codes. */
    fun run(value: Int) {
        if (value > 100) onErrorCode(value)
    }

    fun onDownloadComplete(status: Int, collagePath: String?, reactionPath: String?, uid: String?) {
        if (status != 0) {
            onErrorCode(status)
            return
        }
        val message = uid?.let { AppHelper.getPoolInstance().getInboxMessageByServerUid(it) }
        if (message == null) {
            onFailure()
            return
        }
        onSuccess(message.reactionCount, message.messageType.toString(), "", "")
    }
}
