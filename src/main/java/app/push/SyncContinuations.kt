package app.push

import app.prefs.PreferenceKeys
import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel
import core.AppContext

/** Runs the Java coroutine bodies that report a push-registration response; none of them suspends. */
internal fun baiduSyncContinuation(response: ServerResponseModel) {
    BaiduSyncContinuation(response, null).invoke(null, null)
}

/** The push token's registration came back: once the server holds it (status 0) it is marked uploaded. */
internal fun firebaseSyncContinuation(response: ServerResponseModel) {
    if (response.status == 0) {
        AppContext.preferenceStore().preferences.edit().putBoolean(PreferenceKeys.UPDATE_TOKEN_ON_SERVER, true).apply()
    }
    FirebaseSyncContinuation(response, null).invoke(null, null)
}

internal fun baiduSyncRetryContinuation(response: ServerResponseModel, onSuccess: () -> Unit) {
    BaiduSyncRetryContinuation(response, onSuccess, null).invoke(null, null)
}
