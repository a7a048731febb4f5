package config

import android.content.Context
import app.logging.Logger2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Result of the start-up fetch of the remote configuration (kind 0): logged; the screens read the
 * activated values when they need them.
 */
class RemoteConfigCompleteListener(
    private val remoteConfig: FirebaseRemoteConfig,
    context: Context,
    kind: Int,
) : OnCompleteListener<Boolean> {
    override fun onComplete(task: Task<Boolean>) {
        if (task.isSuccessful) {
            Logger2.log("Remote config fetched, updated: ${task.result}, keys: ${remoteConfig.all.size}")
        } else {
            Logger2.log("Remote config fetch failed: ${task.exception?.message}")
        }
    }
}
