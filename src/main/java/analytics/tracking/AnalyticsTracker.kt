package analytics.tracking

import analytics.AnalyticsEvent
import analytics.properties.EventProperties
import android.content.Context
import android.util.Log
import app.jalnetec.display.Region
import app.prefs.PreferenceStore
import repository.AppRepository

/**
 * The event tracker. Every screen hands it its events; it records them in [AppRepository] only
 * after [setup] enabled it (WeldevikAnalytics does so in the EU region with the user's consent).
 */
class AnalyticsTracker private constructor() {
    @Volatile
    var enabled = false
        private set

    fun setup(context: Context, enabled: Boolean) {
        this.enabled = enabled
    }

    /** The smartphone id the recorded events belong to. */
    var userId: String? = null
        private set

    fun register(userId: String) {
        this.userId = userId
    }

    /** Forgets the registered smartphone id (a region change registers it again). */
    fun reset() {
        userId = null
    }

    /** Re-reads the setup after a region change: off until [setCollectionEnabled] decides. */
    fun initialize(context: Context) {
        enabled = false
    }

    /** Collection stays with the user's consent, and only in the EU region. */
    fun setCollectionEnabled(context: Context, enabled: Boolean) {
        this.enabled = enabled && PreferenceStore.instance.appRegion == Region.EU
    }

    fun prepare(context: Context) = initialize(context)

    fun setEnabled(context: Context, enabled: Boolean) = setCollectionEnabled(context, enabled)

    /** The user's consent to collection (the settings screen passes it on each region check). */
    fun setConsent(context: Context, consent: Boolean) = setCollectionEnabled(context, consent)

    fun logEvent(event: AnalyticsEvent, properties: EventProperties) {
        if (!enabled) return
        Log.d("AnalyticsTracker", event.value + " " + properties)
        AppRepository.instance.record(event.value, properties)
    }

    fun track(event: AnalyticsEvent, properties: EventProperties) = logEvent(event, properties)

    fun trackEvent(event: AnalyticsEvent, properties: EventProperties) = logEvent(event, properties)

    companion object {
        @get:JvmName("lazyInstance")
        val instance: AnalyticsTracker by lazy { AnalyticsTracker() }

        @JvmStatic
        fun getInstance(): AnalyticsTracker = instance
    }
}
