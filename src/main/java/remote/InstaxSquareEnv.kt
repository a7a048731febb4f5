package remote

import app.topscreen.RemoteCarouselConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.lang.ref.WeakReference

/**
 * The app's remote configuration; the top screen's carousel reads its data from it.
 */
object InstaxSquareEnv {
    var remoteConfigRef: WeakReference<FirebaseRemoteConfig>? = null
        set(value) {
            field = value
            if (value != null) RemoteCarouselConfig.remoteConfig = value
        }
}
