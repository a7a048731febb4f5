/*
 * Two Firebase task listeners each fill one field of a shared WeldevikAnalytics object and then
 * run a follow-up callback. InstallIdListener stores the fetched installation ID in label, and
 * FcmTokenListener cuts the messaging token into chunks stored in values. On failure, each reports
 * through WeldevikUtils.reportFailure, leaves its field as it was and still runs the callback, so
 * whatever is chained after it goes ahead either way.
 */
package analytics

import app.jalnetec.display.ErrorCatalog
import app.jalnetec.util.WeldevikUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class InstallIdListener(
    private val installInfo: WeldevikAnalytics,
    private val callback: () -> Unit
) :
    OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful) {
            installInfo.label = task.result
            callback.invoke()
        } else {
            WeldevikUtils.reportFailure(
                error = ErrorCatalog.FIREBASE_INSTALLATION_ID_FETCH_FAILED,
                description = "Unable to get Installation ID${task.exception?.message}"
            )
            // The callback runs on failure too, so the chained startup work still happens, just
            // with label as it was before.
            callback.invoke()
        }
    }
}

class FcmTokenListener(
    private val installInfo: WeldevikAnalytics,
    private val closure: () -> Unit
) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        // On failure, values is not touched and the closure still runs.
        if (!task.isSuccessful) {
            WeldevikUtils.reportFailure(
                ErrorCatalog.FCM_TOKEN_REGISTRATION_FAILED,
                "Fetching FCM registration token failed ${task.exception?.message}"
            )
            closure.invoke()
            return
        }

        // Get new FCM registration token
        val token: String = task.result
        // Split the token into parts of at most 100 characters
        val parts = ArrayList<String>()
        // The loop walks the token in 100-character steps and cuts the last piece at the real
        // length; for a 250-character token the parts are 0..100, 100..200 and 200..250, three in
        // all.
        val length = token.length
        var start = 0
        while (start < length) {
            val end = start + 100
            parts.add(token.substring(start, if (length > end) end else length))
            start = end
        }
        // The whole array is replaced; an empty token gives an empty array, so no token fields are
        // reported later.
        installInfo.values = parts.toTypedArray()
        closure.invoke()
    }
}
