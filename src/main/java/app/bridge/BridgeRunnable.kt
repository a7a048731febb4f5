package app.bridge

import android.view.View
import app.camera.listeners.CameraDelayedTask
import app.imageeditor.ui.ColorPanelController
import com.elsadex.instaxsquarelink.ui.weldevikCamera.CameraActivity

/**
 * The app's merged Runnable of two arguments: kind picks what runs on the captured value. The
 * screens that post it add their kinds here.
 */
open class BridgeRunnable(private val captured: Any?, private val kind: Int) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            // A view just added to a print card's image holder (added without layout params, so
            // wrapping its content) is made to fill the holder.
            0 -> {
                val view = captured as View
                val params = view.layoutParams
                if (params != null) {
                    params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
                    params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT
                    view.layoutParams = params
                }
            }
            // The camera preview is in place: the camera screen starts fetching its camera provider.
            1 -> CameraDelayedTask((captured as View).context as CameraActivity, 0).run()
            // The shared-print link screen is up: the linked print is downloaded.
            5 -> LinkedPrintDownload(captured as com.elsadex.instaxsquarelink.ui.dynamiclink.DynamicLinkDownloaderActivity).run()
            // A prepared follow-up (e.g. the print data update) runs now.
            7 -> (captured as () -> Unit).invoke()
            // The colour panel's seekbars take the values of the active text box once laid out.
            9 -> {
                val controller = captured as ColorPanelController
                controller.syncScaleFromView()
                controller.syncRotationFromView()
                controller.syncColorSeekbars()
            }
            // A second after consent was withdrawn in Settings (the refusal is sent and stored by
            // then), analytics is set up again from the stored choice, so its sinks stop collecting.
            19 -> analytics.WeldevikAnalytics.instance.setup(
                captured as android.content.Context,
                core.AppContext.preferences().isAnalyticsEnabled()
            )
            // A second after the privacy policy was accepted, the consent itself is recorded.
            23 -> analytics.WeldevikAnalytics.instance.trackEvent("yes")
            // The carousel data was rejected: the remote config is fetched again.
            24 -> app.topscreen.RemoteCarouselConfig.fetchCarouselData(captured as app.topscreen.TopScreenCarouselCallback)
            else -> throw IllegalArgumentException("BridgeRunnable kind $kind")
        }
    }
}
