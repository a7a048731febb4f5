package analytics

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/** Passes the fetched push token (null when fetching failed) to callback. */
class TokenCompleteListener(private val callback: (String?) -> Unit, private val analytics: WeldevikAnalytics) :
    OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        callback(if (task.isSuccessful) task.result else null)
    }
}
