/*
 * Chains remote config steps, then compares the app's version code with the remote latest and
 * minimum values to decide on the update dialog. Kind 0 starts a fetch and hands its result to a
 * kind 1 listener. That listener activates on success and checks versions either way.
 */
package app.topscreen

import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteConfigFetchListener(val remoteConfig: FirebaseRemoteConfig, private val activity: TopScreenActivity, private val kind: Int) : OnCompleteListener<Void> {
    override fun onComplete(p1: Task<Void>) {
        when (kind) {
            0 -> {
                // fetch(0) passes a zero minimum interval, so cached values do not stop the fetch.
                remoteConfig.fetch(0).addOnCompleteListener(RemoteConfigFetchListener(remoteConfig, activity, 1));
            }
            else -> {
                if (p1.isSuccessful) {
                    remoteConfig.activate().addOnCompleteListener { checkVersions() }
                } else {
                    // A failed fetch still runs the check, using the values already active.
                    checkVersions()
                }
            }
        }
    }

    private fun checkVersions() {
        try {
            val latestVersion = remoteConfig.getString("android_app_latest_version_code").toInt()
            val minimumVersion = remoteConfig.getString("android_app_minimum_version_code").toInt()
            val currentVersion = 56
            
            // The current code 56 is checked against the minimum first. Minimum 60 gives
            // showAppUpdateDialog(false); minimum 50 with latest 58 gives true; latest 56 or below
            // shows nothing. Values that are not integers throw and show no dialog.
            when {
                currentVersion < minimumVersion -> {
                    activity.showAppUpdateDialog(false)
                }
                currentVersion < latestVersion -> {
                    activity.showAppUpdateDialog(true)
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }
}
