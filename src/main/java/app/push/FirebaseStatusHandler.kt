package app.push

import core.AppContext
import app.prefs.PreferenceKeys
import app.logging.Logger2
import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel
import android.util.Log
import printer.weldevik.EffectUtils

/**
 * Firebase counterpart of [handleBaiduStatus]: logs the server status and stores the token
 * together with whether the server accepted it (status 0).
 */
fun handleFirebaseStatus(result: ServerResponseModel, baiduRegistrationId: String) {
    Logger2.record(
        EffectUtils.buildMessageWithValue(
            result.status,
            "PushRegistrationHandler" +
                "syncFirebaseTokenWithServer status code : ",
        ),
    )

    Log.i(
        "PushRegistrationHandler",
        "syncFirebaseTokenWithServer status code : " + result.status,
    )

    val preferences = AppContext.preferenceStore().preferences
    val editor = preferences.edit()
    // Despite its name, baiduRegistrationId is stored as the Firebase token.
    // unregisterFirebaseCoroutine passes its firebaseToken here.
    editor.putString(PreferenceKeys.FIREBASE_TOKEN, baiduRegistrationId).apply()
    // Status 0 stores true. Any other status stores false, while the token above is still saved.
    editor.putBoolean(PreferenceKeys.IS_FIREBASE_TOKEN_REGISTERED, result.status == 0)
    editor.apply()
}
