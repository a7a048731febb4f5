/*
 * Logs the server's status for a Baidu push sync to Logger2 and Logcat, then saves the Baidu token
 * with a registered flag derived from that status.
 */
package app.push

import core.AppContext
import app.prefs.PreferenceKeys
import app.logging.Logger2
import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel
import android.util.Log
import printer.weldevik.EffectUtils

/**
 * Logs the server status and stores [baiduToken] together with whether the server accepted it
 * (status 0).
 */
fun handleBaiduStatus(result: ServerResponseModel, baiduToken: String) {
    Logger2.record(
        EffectUtils.buildMessageWithValue(
            result.status,
            "PushRegistrationHandler" +
                "syncBaiduWithServer:  status code : ",
        ),
    )

    Log.i(
        "PushRegistrationHandler",
        "syncBaiduWithServer: status code : " + result.status,
    )

    val preferences = AppContext.preferenceStore().preferences
    val editor = preferences.edit()
    editor.putString(PreferenceKeys.BAIDU_TOKEN, baiduToken).apply()
    // Any nonzero status, such as 1, stores false, while the token written above is kept
    // regardless.
    editor.putBoolean(PreferenceKeys.IS_BAIDU_TOKEN_REGISTERED, result.status == 0)
    editor.apply()
}
