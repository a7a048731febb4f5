package app.splash

import android.net.Uri
import api.ApiClient
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import com.elsadex.instaxsquarelink.api.responsemodel.GetURLResponseModel
import com.elsadex.instaxsquarelink.ui.startup.SplashActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Looks up the URL for the "sc" query parameter of [uri] in the background
 * and hands the response over on the main thread.
 */
fun resolveQrUrl(
    uri: Uri?,
    activity: SplashActivity,
    onDone: SplashStepAction,
): suspend CoroutineScope.() -> Unit = {
    val sc = uri?.getQueryParameter("sc").toString()
    val model: GetURLResponseModel = withContext(Dispatchers.IO) {
        // The network call runs on IO. A null uri or missing "sc" sends the text "null".
        ApiClient.getUrl(sc)
    }
    withContext(Dispatchers.Main) {
        // The response is handled on Main because the handler works with the activity.
        handleUrlResponse(model, activity, onDone)
    }
}

/**
 * Keeps the resolved URL as the pending link when the lookup succeeded (status 0), then goes on
 * with start-up either way.
 */
fun handleUrlResponse(model: GetURLResponseModel, activity: SplashActivity, onDone: SplashStepAction) {
    if (model.statusCode == 0) {
        WeldevikSquareLinkApplication.cachedName = model.responseData.toString()
    }
    onDone.invoke()
}

/**
 * The QR link lookup as a coroutine body for the splash screen's launch.
 */
class ResolveQrUrlCoroutine(
    private val uri: Uri?,
    private val activity: SplashActivity,
    private val onDone: SplashStepAction,
    continuation: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = resolveQrUrl(uri, activity, onDone)(scope)
}
