/*
 * Supplies a push identity to a caller through one of two callbacks, chosen by app region. For the
 * CN region it parses the stored push session JSON and passes its channelId and userId. Each
 * missing or unreadable piece is reported with its own numeric code. For other regions it passes
 * the stored push token, or asks Firebase Messaging for one and lets DispatchAdapter route the
 * result to the callbacks.
 */
package app.printer2

import app.jalnetec.display.Region
import app.bridge.DispatchAdapter
import app.prefs.PreferenceStore
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineExceptionHandler
import org.json.JSONException
import org.json.JSONObject

internal object PushTokenRegistrar {

    /**
     * Prints the stack trace of any exception it receives and does nothing more.
     */
    val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        throwable.printStackTrace()
    }

    /**
     * Fetches the Push Token and calls the relevant callback methods
     * @param tokenRetrievalCallback    Successfully retrieved the Push Token
     * @param tokenRetrievalErrorCallback Failed to retrieve the Push Token
     */
    fun fetchPushToken(
        tokenRetrievalCallback: (String?, String?, String?) -> Unit,
        tokenRetrievalErrorCallback: (Int) -> Unit
    ) {
        val appRegion = PreferenceStore.instance.appRegion

        if (appRegion == Region.CN) {
            
            val pushSessionInfo = PreferenceStore.instance.pushSessionInfo

            val pushSessionInfoString = pushSessionInfo.first
            val pushSessionInfoFromLogin = pushSessionInfo.second

            
            if (pushSessionInfoString != null) {
                // A malformed JSON string is swallowed here, which leaves jsonObject null and ends
                // in error 1222.
                var jsonObject: JSONObject? = null
                try {
                    jsonObject = JSONObject(pushSessionInfoString)
                } catch (ignore: JSONException) {

                }
                if (jsonObject != null) {
                    val pushChannelId = if (jsonObject.has("channelId")) {
                        jsonObject.getString("channelId")
                    } else
                        null

                    if (pushChannelId != null) {
                        val pushUserId = if (jsonObject.has("userId")) {
                            jsonObject.getString("userId")
                        } else
                            null

                        if (pushUserId != null) {
                            // The token argument is null in this branch; callers get the channel
                            // id and user id instead.
                            tokenRetrievalCallback(null, pushChannelId, pushUserId)
                        } else {
                            tokenRetrievalErrorCallback(1220)
                        }
                    } else {
                        tokenRetrievalErrorCallback(1219)
                    }

                } else {
                    tokenRetrievalErrorCallback(1222)
                }

            } else {
                tokenRetrievalErrorCallback(1221)
            }

        } else {

            // Only the first value of the stored pair is checked; a cached token skips the
            // Firebase request.
            val token = PreferenceStore.instance.pushToken.first

            if (token != null) {
                tokenRetrievalCallback(token, null, null)
            } else {
                // Returns at once; the result arrives later through DispatchAdapter, which is
                // given both callbacks.
                FirebaseMessaging.getInstance().token.addOnCompleteListener(
                    DispatchAdapter(tokenRetrievalErrorCallback, tokenRetrievalCallback, 23) as OnCompleteListener<String>
                )
            }
        }
    }
}
