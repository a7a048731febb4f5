/*
 * Handles pushed remote configuration changes. Each update logs the keys that changed and
 * activates the fetched values so that later reads see them. Errors are only logged.
 */
package config

import android.content.Context
import app.logging.Logger2
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException

/**
 * Real-time remote configuration updates: each update is activated at once.
 */
class RemoteConfigUpdateHandler(private val remoteConfig: FirebaseRemoteConfig, context: Context) : ConfigUpdateListener {
    override fun onUpdate(configUpdate: ConfigUpdate) {
        Logger2.log("Remote config updated: ${configUpdate.updatedKeys}")
        // The Task returned by activate is not awaited, so values read straight after this may
        // still be the old ones.
        remoteConfig.activate()
    }

    override fun onError(error: FirebaseRemoteConfigException) {
        Logger2.log("Remote config update failed: ${error.code}")
    }
}
