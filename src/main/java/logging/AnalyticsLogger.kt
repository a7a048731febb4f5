package logging

import analytics.AnalyticsEvent
import android.content.Context
import android.os.Bundle
import android.util.Log
import app.print.BaseScreenActivity

/**
 * The consent-bound analytics sink. Events and user properties are kept on the device (the
 * analytics service itself is not part of this build) and only while collection is on, which
 * [setOptOut] decides from the user's privacy choice.
 */
class AnalyticsLogger private constructor() {
    @Volatile
    var collectionEnabled = false
        private set

    val events = ArrayList<Pair<String, Bundle>>()
    val userProperties = LinkedHashMap<String, String?>()
    var pushToken: String? = null
        private set

    /** Turns collection on when [enabled] is true and off otherwise. */
    fun setOptOut(context: Context, enabled: Boolean) {
        collectionEnabled = enabled
    }

    /**
     * Prepares the logger and starts the push token registration through [registerPushToken],
     * which gets no install id, an empty url and no activity.
     */
    fun setup(context: Context, registerPushToken: (String?, String, BaseScreenActivity?) -> Unit) {
        registerPushToken(null, "", null)
    }

    fun registerPushToken(activity: BaseScreenActivity?, installId: String?, url: String, token: String) {
        pushToken = token
        Log.d(TAG, "push token registered")
    }

    @Synchronized
    fun logEvent(event: AnalyticsEvent, params: Bundle) {
        if (!collectionEnabled) return
        Log.d(TAG, event.value + " " + params)
        events.add(event.value to params)
    }

    @Synchronized
    fun setUserProperty(name: String, value: String?) {
        if (!collectionEnabled) return
        userProperties[name] = value
    }

    companion object {
        private const val TAG = "AnalyticsLogger"

        @get:JvmName("lazyInstance")
        val instance: AnalyticsLogger by lazy { AnalyticsLogger() }

        @JvmStatic
        fun getInstance(): AnalyticsLogger = instance
    }
}
