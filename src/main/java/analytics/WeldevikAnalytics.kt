/*
 * Sends app events to two sinks through one shared instance. AnalyticsLogger receives an event
 * only while analyticsEnabled is true, and AnalyticsTracker is called by most log methods whatever
 * that flag holds. The expected order is setup(context, enabled) first, which stores the flag and
 * configures both sinks, then fetchAppSetId, which sets the logger up and hands it
 * registerPushToken as its callback. Each log method fills a Bundle for the logger and an
 * EventProperties object, imported here as AnalyticsEvent, with the same keys for the tracker.
 * Permission-response methods also make an e_2.x call on the first run.
 */
package analytics

import android.content.Context
import android.os.Bundle
import com.bumptech.glide.e_2
import com.google.android.gms.appset.AppSet
import com.google.firebase.messaging.FirebaseMessaging
import config.AppFlags
import analytics.properties.EventProperties as AnalyticsEvent
import analytics.AnalyticsEvent as Event
import logging.AnalyticsLogger
import app.prefs.PreferenceStore
import app.jalnetec.display.Region
import repository.AppRepository
import analytics.tracking.AnalyticsTracker
import app.print.BaseScreenActivity

class WeldevikAnalytics {

    @JvmField
    var analyticsEnabled: Boolean = false
    @JvmField
    var values: Array<String> = emptyArray()
    @JvmField
    var label: String? = null

    /**
     * isEnabled, enabled and isAnalyticsEnabled all read the same flag and never differ.
     */
    val isEnabled: Boolean
        get() = analyticsEnabled

    val enabled: Boolean
        get() = analyticsEnabled

    val isAnalyticsEnabled: Boolean
        get() = analyticsEnabled

    /** Turns the consent-bound logging on or off and sets both sinks up for it. */
    fun setup(context: Context, enabled: Boolean) {
        // The flag is stored before the sinks are configured, and the companion setup catches its
        // own exceptions, so the flag keeps the caller's choice even if sink setup fails.
        analyticsEnabled = enabled
        // The Companion qualifier is required: unqualified, setup(context, enabled) would resolve
        // to this member function and call itself forever.
        Companion.setup(context, enabled)
    }

    /** Sets the logger up once the app set id is known (see [fetchAppSetId]). */
    fun register(context: Context) = fetchAppSetId(context)

    /**
     * start(context) and attach(context) behave exactly like register.
     */
    fun start(context: Context) = fetchAppSetId(context)

    fun attach(context: Context) = fetchAppSetId(context)

    /**
     * Logs an app start of [startType] with [detail] (a link, a notification ...) once the push
     * token and the installation id are fetched.
     */
    fun start(startType: String, detail: String, activity: BaseScreenActivity) {
        // Nothing is logged during this call; the work waits for the token task to complete. Note
        // the argument order handed to InstallIdFetchTask is detail, activity, startType, not the
        // order of this method's parameters.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(FcmTokenListener(this, InstallIdFetchTask(this, detail, activity, startType)))
    }

    /**
     * A push click is logged through the same path as any other app start.
     */
    fun pushClickEvent(startType: String, detail: String, activity: BaseScreenActivity) = start(startType, detail, activity)

    /** The user's privacy choice ("yes" or "no"). */
    fun setConsent(value: String) = logPrivacySettings(value)

    /**
     * Despite its name this always logs SETTINGS_PRIVACY with the value under data_collection,
     * exactly as setConsent does.
     */
    fun trackEvent(value: String) = logPrivacySettings(value)

    /**
     * Unlike the other log methods, this one reaches only the logger and never the tracker.
     */
    fun logEvent(event: Event, params: Bundle) {
        if (analyticsEnabled) AnalyticsLogger.instance.logEvent(event, params)
    }

    /**
     * Both this and sendAnalyticsTagDetail send the count under the key sketch_count, whatever
     * event the caller passes.
     */
    fun logEvent(event: Event, count: Int) = logSketchCount(event, count)

    fun sendAnalyticsTagDetail(event: Event, count: Int) = logSketchCount(event, count)

    /** Permission states at start-up, kept as user properties. */
    fun logStatusBluetooth(context: Context, status: String?) = logStatus(Event.ALLOW_USE_BT, status)

    fun logStatusNotification(context: Context, status: String?) = logStatus(Event.ALLOW_SEND_NOTIFICATION, status)

    fun logStatusPhotos(context: Context, status: String?) = logStatus(Event.ALLOW_ACCESS_PHOTOS, status)

    /**
     * Sets a user property named by the event's value rather than logging an event, so a later
     * status replaces an earlier one; the logAllow methods log the same event constants as real
     * events.
     */
    private fun logStatus(event: Event, status: String?) {
        if (analyticsEnabled) {
            AnalyticsLogger.instance.setUserProperty(event.value, status)
        }
    }

    /**
     * The local setup function lets both task listeners and the skip branch share one try/catch; a
     * failure is only printed, and nothing retries logger setup.
     */
    fun fetchAppSetId(context: Context) {
        fun setup() {
            try {
                AnalyticsLogger.instance.setup(context, ::registerPushToken)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        // Only the completion of the app set id request matters here; neither listener reads the
        // returned id. With the flag set, setup runs at once on the calling thread instead of in a
        // task callback.
        if (!AppFlags.skipAppSet) {
            // Setup runs once the app set id request is done, whether it succeeded or not
            AppSet.getClient(context)
                .appSetIdInfo
                .addOnSuccessListener { setup() }
                .addOnFailureListener { setup() }
        } else {
            setup()
        }

    }

    /**
     * Passed to the logger's setup as a callback. It requests the push token again; if that
     * request fails, nothing is registered and no error is reported.
     */
    fun registerPushToken(installId: String?, url: String, activity: BaseScreenActivity?) {

        /** Passes the new push token on */
        val saveToken = { firebaseToken: String ->
            AnalyticsLogger.instance.registerPushToken(activity, installId, url, firebaseToken)
        }

        // Get Firebase token
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // The logger receives activity, installId, url and the token in that order.
                saveToken(task.result)
            }
        }
    }

    /**
     * Same pattern as the other log methods: the Bundle goes to the logger only when enabled, the
     * tracker payload always. The code is converted to a string for both sinks, so they see the
     * same type.
     */
    fun logBluetoothConnectFailure(errorCode: Int) {
        val eventName = Event.BT_CONNECT_FAILURE

        if (analyticsEnabled) {
            val eventParams = Bundle()
            eventParams.putString("error_code", errorCode.toString())
            AnalyticsLogger.instance.logEvent(eventName, eventParams)
        }

        // Identify parameters to be sent to the tracker
        val maxExtraData = AnalyticsEvent()
        // putValue takes the value first and the key second, the reverse of Bundle.putString.
        maxExtraData.putValue(errorCode.toString(), "error_code")
        AnalyticsTracker.instance.logEvent(eventName, maxExtraData)
    }

    /**
     * The disconnect cause is sent as the string held in reason.value.
     */
    fun logBluetoothDisconnect(reason: ConnectionEvent) {
        val eventName = Event.BT_DISCONNECT

        if (analyticsEnabled) {
            val eventParams = Bundle()
            eventParams.putString("cause", reason.value)
            AnalyticsLogger.instance.logEvent(eventName, eventParams)
        }

        // Identify parameters to be sent to the tracker
        val maxExtraData = AnalyticsEvent()
        maxExtraData.putValue(reason.value, "cause")
        AnalyticsTracker.instance.logEvent(eventName, maxExtraData)
    }

    /**
     * Besides the two sinks, on the first run the response is passed to e_2.x as a nested map, for
     * example status "granted" gives {"allow_use_bt": {"user_response": "granted"}}.
     */
    fun logAllowBluetooth(context: Context, status: String?) {
        val eventName = Event.ALLOW_USE_BT

        if (analyticsEnabled) {
            val eventParams = Bundle()
            eventParams.putString("user_response", status)
            AnalyticsLogger.instance.logEvent(eventName, eventParams)
        }

        // Identify parameters to be sent to the tracker
        val maxExtraData = AnalyticsEvent()
        maxExtraData.putValue(status, "user_response")
        AnalyticsTracker.instance.logEvent(eventName, maxExtraData)

        // isFirstRun is read at call time, so a response given after the first run reaches only
        // the two sinks.
        if (PreferenceStore.instance.isFirstRun) {
            val user_response_params: Map<String, String?> = mapOf("user_response" to status)
            e_2.x(context, mapOf("allow_use_bt" to user_response_params));
        }
    }

    /**
     * Here the nullable activity is what gets passed to e_2.x, since this method takes no Context.
     */
    fun logAllowCamera(status: String?, activity: BaseScreenActivity?) {
        val eventName = Event.ALLOW_ACCESS_CAMERA

        if (analyticsEnabled) {
            val eventParams = Bundle()
            eventParams.putString("user_response", status)
            AnalyticsLogger.instance.logEvent(eventName, eventParams)
        }

        // Identify parameters to be sent to the tracker
        val maxExtraData = AnalyticsEvent()
        maxExtraData.putValue(status, "user_response")
        AnalyticsTracker.instance.logEvent(eventName, maxExtraData)

        if (PreferenceStore.instance.isFirstRun) {
            val user_response_params: Map<String, String?> = mapOf("user_response" to status)
            e_2.x(activity, mapOf("allow_access_camera" to user_response_params));
        }
    }

    fun logAllowPhotos(context: Context, status: String?) {
        val eventName = Event.ALLOW_ACCESS_PHOTOS

        if (analyticsEnabled) {
            val eventParams = Bundle()
            eventParams.putString("user_response", status)
            AnalyticsLogger.instance.logEvent(eventName, eventParams)
        }

        // Identify parameters to be sent to the tracker
        val maxExtraData = AnalyticsEvent()
        maxExtraData.putValue(status, "user_response")
        AnalyticsTracker.instance.logEvent(eventName, maxExtraData)

        if (PreferenceStore.instance.isFirstRun) {
            val user_response_params: Map<String, String?> = mapOf("user_response" to status)
            // The outer map keys are written literally, not taken from the event's value, so
            // renaming an event constant leaves them unchanged.
            e_2.x(context, mapOf("allow_access_photos" to user_response_params));
        }
    }

    fun logAllowNotification(context: Context, status: String?) {
        val eventName = Event.ALLOW_SEND_NOTIFICATION

        if (analyticsEnabled) {
            val eventParams = Bundle()
            eventParams.putString("user_response", status)
            AnalyticsLogger.instance.logEvent(eventName, eventParams)
        }

        // Identify parameters to be sent to the tracker
        val maxExtraData = AnalyticsEvent()
        maxExtraData.putValue(status, "user_response")
        AnalyticsTracker.instance.logEvent(eventName, maxExtraData)

        if (PreferenceStore.instance.isFirstRun) {
            val user_response_params: Map<String, String?> = mapOf("user_response" to status)
            // This key is allow_send_notifications, plural, while the event constant is
            // ALLOW_SEND_NOTIFICATION.
            e_2.x(context, mapOf("allow_send_notifications" to user_response_params));
        }
    }

    /**
     * Count keys depend on the print type. A collage with photos 3 and videos 2 sends only
     * photo_count 3, and a collage with both at 0 sends neither key. Any other type sends a count
     * of 1, under video_count if isVideo and under photo_count otherwise, ignoring photos and
     * videos.
     */
    fun logPrintSuccess(
        printType: PrintType,
        deviceId: String?,
        printId: String,
        copies: Int,
        colorTone: ColorTone,
        isVideo: Boolean,
        photos: Int,
        videos: Int
    ) {

        // Fixed at 0, so live_photo_count is always sent as 0 to both sinks.
        val livePhotos = 0
        val analyticsPrintType = printType.value
        val analyticsColorTone = colorTone.value

        val eventName = Event.PRINT_SUCCESS

        if (analyticsEnabled) {
            val eventParams = Bundle()
            // General
            eventParams.putString("print_id", printId)
            eventParams.putString("function", analyticsPrintType)
            eventParams.putString("device_id", deviceId)
            // copies and the counts go to the logger as ints, and they are also passed as Int to
            // the tracker below; keep the types matching in both places.
            eventParams.putInt("copies", copies)
            eventParams.putInt("live_photo_count", livePhotos)
            eventParams.putString("print_mode", analyticsColorTone)

            // Specific to Print Type
            if (printType == PrintType.COLLAGE_PRINT) {
                if (photos > 0) {
                    eventParams.putInt("photo_count", photos)
                } else if (videos > 0) {
                    eventParams.putInt("video_count", videos)
                }
            } else if (isVideo) {
                eventParams.putInt("video_count", 1)
            } else {
                eventParams.putInt("photo_count", 1)
            }
            // Log activity
            AnalyticsLogger.instance.logEvent(eventName, eventParams)
        }

        /*
            Identify parameters to be sent to the tracker
         */
        val maxExtraData = AnalyticsEvent()
        // General
        maxExtraData.putValue(printId, "print_id")
        maxExtraData.putValue(analyticsPrintType, "function")
        maxExtraData.putValue(deviceId, "device_id")
        maxExtraData.putValue(copies, "copies")
        maxExtraData.putValue(analyticsColorTone, "print_mode")

        maxExtraData.putValue(livePhotos, "live_photo_count")

        // Specific to Print Type Enumeration
        if (printType == PrintType.COLLAGE_PRINT) {
            if (photos > 0) {
                maxExtraData.putValue(photos, "photo_count")
            } else if (videos > 0) {
                maxExtraData.putValue(videos, "video_count")
            }
        } else if (isVideo) {
            maxExtraData.putValue(1, "video_count")
        } else {
            maxExtraData.putValue(1, "photo_count")
        }

        // Track Print Success
        AnalyticsTracker.instance.logEvent(eventName, maxExtraData)

    }

    /**
     * A failure carries no print_id or counts, only the function, the device and the error code as
     * a string.
     */
    fun logPrintFailure(printType: PrintType, deviceId: String?, errorCode: Int) {
        val analyticsPrintType = printType.value
        val eventName = Event.PRINT_FAILURE

        if (analyticsEnabled) {
            val eventParams = Bundle()
            // General
            eventParams.putString("function", analyticsPrintType)
            eventParams.putString("device_id", deviceId)
            eventParams.putString("error_code", errorCode.toString())
            // Log activity
            AnalyticsLogger.instance.logEvent(eventName, eventParams)
        }

        /*
            Identify parameters to be sent to the tracker
         */
        val maxExtraData = AnalyticsEvent()
        // General
        maxExtraData.putValue(analyticsPrintType, "function")
        maxExtraData.putValue(deviceId, "device_id")
        maxExtraData.putValue(errorCode.toString(), "error_code")

        // Track Print Failure
        AnalyticsTracker.instance.logEvent(eventName, maxExtraData)
    }

    /**
     * destination_type is always the constant "screen", and the slide id is sent as a string to
     * both sinks.
     */
    fun logTapCarousel(slideId: Int, destination: ScreenName) {
        val destination_value = destination.value
        val eventName = Event.TAP_CAROUSEL

        if (analyticsEnabled) {
            val eventParams = Bundle()
            // General
            eventParams.putString("slide_id", slideId.toString())
            eventParams.putString("destination_type", "screen")
            eventParams.putString("destination", destination_value)
            AnalyticsLogger.instance.logEvent(eventName, eventParams)
        }

        /*
            Identify parameters to be sent to the tracker
         */
        val maxExtraData = AnalyticsEvent()
        // General
        maxExtraData.putValue(slideId.toString(), "slide_id")
        maxExtraData.putValue("screen", "destination_type")
        maxExtraData.putValue(destination_value, "destination")
        // Track Carousel tap
        AnalyticsTracker.instance.logEvent(eventName, maxExtraData)
    }

    /**
     * The caller picks the event; the count goes to both sinks as an int under anniversary_count.
     */
    fun logAnniversaryCount(event: Event, anniversary_count: Int) {

        if (analyticsEnabled) {
            val eventParams = Bundle()
            eventParams.putInt("anniversary_count", anniversary_count)
            AnalyticsLogger.instance.logEvent(event, eventParams)
        }

        /*
            Identify parameters to be sent to the tracker
         */
        val maxExtraData = AnalyticsEvent()

        maxExtraData.putValue(anniversary_count, "anniversary_count");
        AnalyticsTracker.instance.logEvent(event, maxExtraData)

    }

    /**
     * Shared by logEvent(event, count) and sendAnalyticsTagDetail, so any event can end up
     * carrying a sketch_count.
     */
    fun logSketchCount(event: Event, sketch_count: Int) {

        if (analyticsEnabled) {
            val eventParams = Bundle()
            eventParams.putInt("sketch_count", sketch_count)
            AnalyticsLogger.instance.logEvent(event, eventParams)
        }

        /*
            Identify parameters to be sent to the tracker
         */
        val maxExtraData = AnalyticsEvent()

        maxExtraData.putValue(sketch_count, "sketch_count")
        AnalyticsTracker.instance.logEvent(event, maxExtraData)

    }

    /**
     * text_shadow is added only when textShadow is non-empty, so passing "" leaves the key out of
     * both payloads. The nullable functions and textAlignment values are passed on even when null.
     */
    fun logImageeditWithTextCount(printId: String, functions: String?, textColor: String, backgroundColor: String, font: String, textAlignment: String?, textShadow: String) {

        if (analyticsEnabled) {
            val eventParams = Bundle()

            eventParams.putString("print_id", printId)
            eventParams.putString("function", functions)
            eventParams.putString("text_color", textColor)
            eventParams.putString("background_color", backgroundColor)
            eventParams.putString("font", font)
            eventParams.putString("text_align", textAlignment)
            if (!textShadow.isNullOrEmpty()) {
                eventParams.putString("text_shadow", textShadow)
            }

            AnalyticsLogger.instance.logEvent(Event.IMAGE_EDIT_WITH_TEXT, eventParams)
        }

        /*
            Identify parameters to be sent to the tracker
         */
        val maxExtraData = AnalyticsEvent()

        maxExtraData.putValue(printId, "print_id");
        maxExtraData.putValue(functions, "function");
        maxExtraData.putValue(textColor, "text_color");
        maxExtraData.putValue(backgroundColor, "background_color")
        maxExtraData.putValue(font, "font")
        maxExtraData.putValue(textAlignment, "text_align")

        // The empty first branch means text_shadow is added only for a non-empty value, matching
        // the Bundle branch above.
        if (textShadow.isEmpty() || textShadow.isNullOrEmpty()) {

        } else {
            maxExtraData.putValue(textShadow, "text_shadow")
        }

        AnalyticsTracker.instance.logEvent(Event.IMAGE_EDIT_WITH_TEXT, maxExtraData)

    }

    /**
     * The value is passed on as given; nothing here checks that it is "yes" or "no".
     */
    fun logPrivacySettings(privacySettings: String?) {

        val privacyVal = privacySettings

        if (analyticsEnabled) {
            val eventParams = Bundle()

            eventParams.putString("data_collection", privacyVal)
            AnalyticsLogger.instance.logEvent(Event.SETTINGS_PRIVACY, eventParams)
        }

        /*
            Identify parameters to be sent to the tracker
         */
        val maxExtraData = AnalyticsEvent()

        maxExtraData.putValue(privacyVal, "data_collection")
        AnalyticsTracker.instance.logEvent(Event.SETTINGS_PRIVACY, maxExtraData)

    }

    /**
     * Both nullable values go to both sinks unchanged, under nw_message_id and user_type.
     */
    fun logNetworkPrintDelete(nwMessageId: String?, userType: String?) {
        val event_name = Event.NETWORK_PRINT_PRINT_DELETE

        val event_value = nwMessageId
        val user_type = userType

        if (analyticsEnabled) {
            val bundle = Bundle()
            bundle.putString("nw_message_id", event_value)
            bundle.putString("user_type", user_type)

            AnalyticsLogger.instance.logEvent(event_name, bundle)
        }
        /*
            Identify parameters to be sent to the tracker
         */
        val maxExtraData = AnalyticsEvent()

        maxExtraData.putValue(event_value, "nw_message_id");
        maxExtraData.putValue(user_type, "user_type");
        AnalyticsTracker.instance.logEvent(event_name, maxExtraData)

    }

    companion object {
        /**
         * by lazy is synchronized by default, so concurrent first calls get one instance. The
         * JvmName keeps this getter from clashing with the getInstance() function below on the
         * JVM.
         */
        @get:JvmName("instanceValue")
        val instance: WeldevikAnalytics by lazy { WeldevikAnalytics() }

        /**
         * Gives Java callers a static WeldevikAnalytics.getInstance(); lazyInstance is one more
         * view of the same object.
         */
        @JvmStatic
        fun getInstance(): WeldevikAnalytics = instance

        val lazyInstance: WeldevikAnalytics
            get() = instance

        val TAG = "WeldevikAnalytics"

        /** Setup Weldevik Analytics. */
        fun setup(context: Context, enabled: Boolean) {
            // The whole body shares one catch, so if setOptOut or the repository access throws,
            // the tracker is not set up at all.
            try {
                AnalyticsLogger.instance.setOptOut(context, enabled)
                // Make sure the repository instance exists
                AppRepository.instance

                // Disable the tracker for non EU region
                if(PreferenceStore.instance.getAppRegion() == Region.EU){
                    // Only the EU region passes the caller's choice on. For example, enabled true
                    // with any other region configures the tracker with false, though the log
                    // methods still call it.
                    AnalyticsTracker.instance.setup(context, enabled)
                } else{
                    AnalyticsTracker.instance.setup(context, false)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
