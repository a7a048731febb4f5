package app.push

import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel

/** Runs the Java coroutine bodies that report a push-registration response; none of them suspends. */
internal fun baiduSyncContinuation(response: ServerResponseModel) {
    BaiduSyncContinuation(response, null).invoke(null, null)
}

internal fun firebaseSyncContinuation(response: ServerResponseModel) {
    FirebaseSyncContinuation(response, null).invoke(null, null)
}

internal fun baiduSyncRetryContinuation(response: ServerResponseModel, onSuccess: () -> Unit) {
    BaiduSyncRetryContinuation(response, onSuccess, null).invoke(null, null)
}
