/*
 * Two callable objects report an app-start event once the Firebase installation ID is known.
 * InstallIdFetchTask requests the ID and hands a StartupTask to InstallIdListener, so the event is
 * built only after label is set or the fetch has failed. StartupTask reads label and the token
 * chunks in values from the shared WeldevikAnalytics. It sends the same start type, detail,
 * install ID and numbered token fields to AnalyticsLogger when analytics is enabled, and to
 * AnalyticsTracker every time. On the first run it also passes them to a further call with
 * eventLogger. Token fields appear only if values was filled before invoke.
 */
package analytics

import android.os.Bundle
import analytics.tracking.AnalyticsTracker
import logging.AnalyticsLogger
import app.prefs.PreferenceStore
import app.print.BaseScreenActivity
import analytics.properties.EventProperties as EventParams
import com.google.firebase.installations.FirebaseInstallations

class InstallIdFetchTask(
    private val installInfo: WeldevikAnalytics,
    private val detail: String,
    private val eventLogger: BaseScreenActivity,
    private val startType: String
) : () -> Unit {
    /**
     * Each invoke starts a new ID fetch and builds a fresh StartupTask with the same arguments.
     */
    override fun invoke() {
        val startupTask = StartupTask(installInfo, detail, eventLogger, startType)
        // Fetch the installation ID first, then log the app start event
        FirebaseInstallations.getInstance().id
            .addOnCompleteListener(InstallIdListener(installInfo, startupTask))
    }
}

class StartupTask(
    private val installInfo: WeldevikAnalytics,
    private val detail: String,
    private val eventLogger: BaseScreenActivity,
    private val startType: String
) : () -> Unit {
    override fun invoke() {
        // The detail keeps at most its first 99 characters, so a 150-character detail is cut to 99
        // and shorter ones pass through unchanged.
        val startTypeDetail = detail.take(99)
        if (installInfo.analyticsEnabled) {
            AnalyticsLogger.instance.logEvent(
                AnalyticsEvent.APP_START,
                Bundle().apply {
                    putString("start_type", startType)
                    putString("start_type_detail", startTypeDetail)
                    putString("fb_install_id", installInfo.label)
                    // Numbering starts at 1, so three chunks become fcm_token_1 to fcm_token_3; an
                    // empty values array adds no token keys.
                    installInfo.values.forEachIndexed { index, token ->
                        putString("fcm_token_${index + 1}", token)
                    }
                }
            )
        }
        // Unlike the logger call above, tracking does not depend on analyticsEnabled.
        AnalyticsTracker.instance.track(
            AnalyticsEvent.APP_START,
            EventParams().apply {
                // add takes the value first and the key second, the reverse of putString.
                add(startType, "start_type")
                add(startTypeDetail, "start_type_detail")
                add(installInfo.label, "fb_install_id")
                installInfo.values.forEachIndexed { index, token ->
                    add(token, "fcm_token_${index + 1}")
                }
            }
        )
        if (PreferenceStore.defaultInstance.isFirstRun) {
            val properties = mutableMapOf<String, String?>(
                "start_type" to startType,
                "start_type_detail" to startTypeDetail,
                "fb_install_id" to installInfo.label
            ).apply {
                installInfo.values.forEachIndexed { index, token ->
                    put("fcm_token_${index + 1}", token)
                }
            }
            // All properties are nested under the single key app_start.
            com.bumptech.glide.e_2.x(eventLogger, mapOf("app_start" to properties))
        }
    }
}
