package app.jalnetec.util

import android.app.Activity
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArDataDownloaderActivity

/** Reports a failed file download to the screen waiting for it. */
object ErrorUtils {
    /** The default download error (1081), as WeldevikUtils.sendDefaultError reports it; only the AR data download screen shows it. */
    @JvmStatic
    fun sendDefaultError(activity: Activity?) {
        (activity as? ArDataDownloaderActivity)?.showError(1081)
    }
}
