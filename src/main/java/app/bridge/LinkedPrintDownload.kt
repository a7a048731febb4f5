package app.bridge

import android.content.Intent
import android.net.Uri
import app.callbacks.ImageDownloadCallback
import app.callbacks.InboxRoutingCallback
import app.download.ActivityController
import app.printer2.Defaults
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import com.elsadex.instaxsquarelink.ui.dynamiclink.DynamicLinkDownloaderActivity
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArDataDownloaderActivity
import fennerio.DownloadSource
import fennerio.NetworkPrintDownloader

/**
 * Downloads the network print named by the pending link ([WeldevikSquareLinkApplication.cachedName],
 * query "uid" and "dataserver"); an AR print's link goes to ArDataDownloaderActivity. A link carrying the web UI's images ("collageImageUrl") is printed
 * from the web and opens in the editor ([ImageDownloadCallback]); any other is stored in the inbox
 * and routed on by [InboxRoutingCallback]. A link without uid ends the screen.
 */
class LinkedPrintDownload(private val activity: DynamicLinkDownloaderActivity) : Runnable {

    override fun run() {
        val link = WeldevikSquareLinkApplication.cachedName
        WeldevikSquareLinkApplication.cachedName = null
        val uri = link?.let { Uri.parse(it) }
        val uid = uri?.getQueryParameter("uid")
        if (uid.isNullOrBlank()) {
            activity.finishActivity()
            return
        }
        // An AR print's link (deepLinkType 1) has its data downloaded for the scanner.
        if (uri.getQueryParameter("deepLinkType") == "1") {
            activity.launcher.launch(
                Intent(activity, ArDataDownloaderActivity::class.java).putExtra("intentParamReceivedDeepLink", link)
            )
            return
        }
        val serverType = uri.getQueryParameter("dataserver")?.toIntOrNull() ?: Defaults.dataServerType
        val fromWeb = uri.getQueryParameter("collageImageUrl") != null
        val controller: ActivityController =
            if (fromWeb) ImageDownloadCallback(uri, activity, uid) else InboxRoutingCallback(activity)
        NetworkPrintDownloader(
            activity, uid, if (fromWeb) DownloadSource.PRINT_FROM_WEB_UI else DownloadSource.DOWNLOAD_FROM_WEB_UI,
            serverType, ControllerCallback(controller), uri
        ).start()
    }

    /** Hands the end of a download to [controller]: success, the two image paths and the reaction count. */
    private class ControllerCallback(private val controller: ActivityController) : fennerio.ActivityRunnable {
        private var collagePath: String? = null
        private var reactionPath: String? = null

        override fun onDownloadComplete(status: Int, collagePath: String?, reactionPath: String?, uid: String?) {
            this.collagePath = collagePath
            this.reactionPath = reactionPath
            super.onDownloadComplete(status, collagePath, reactionPath, uid)
        }

        override fun onSuccess(reactionCount: Int, messageType: String, fontColor: String, backgroundColor: String) =
            controller.onResult(true, collagePath, reactionPath, reactionCount.toString())

        override fun onErrorCode(errorCode: Int) = controller.onResult(false, null, null, errorCode.toString())

        override fun onFailure() = controller.onResult(false, null, null, null)
    }
}
