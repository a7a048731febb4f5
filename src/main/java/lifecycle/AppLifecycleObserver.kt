package lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.logging.Logger2
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication

/**
 * Follows the whole app's lifecycle (kind 1): the app is ready while one of its screens is in the
 * foreground.
 */
class AppLifecycleObserver(application: WeldevikSquareLinkApplication, kind: Int) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        WeldevikSquareLinkApplication.appReady = true
        Logger2.log("App in foreground")
    }

    override fun onStop(owner: LifecycleOwner) {
        WeldevikSquareLinkApplication.appReady = false
        Logger2.log("App in background")
    }
}
