package app.prefs

/**
 * Preference keys of the push tokens and their server registration.
 */
object PreferenceKeys {
    /** The FCM token, and whether it still has to be sent to the server. */
    const val ACCOUNT_KEY = "fcmToken"
    const val ACCOUNT_FLAG_KEY = "updateTokenOnServer"
    const val FCM_TOKEN = ACCOUNT_KEY
    const val UPDATE_TOKEN_ON_SERVER = ACCOUNT_FLAG_KEY

    /** The push session of the CN push service (JSON with channelId and userId). */
    const val SESSION_KEY = "pushSessionInfo"
    const val SESSION_FLAG_KEY = "isPushSessionFromLogin"

    const val BAIDU_TOKEN = "baiduToken"
    const val FIREBASE_TOKEN = "firebaseToken"
    const val IS_BAIDU_TOKEN_REGISTERED = "IS_BAIDU_TOKEN_REGISTERED"
    const val IS_FIREBASE_TOKEN_REGISTERED = "IS_FIREBASE_TOKEN_REGISTERED"
}
