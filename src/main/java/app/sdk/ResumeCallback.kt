/*
 * Bridges a platform OutcomeReceiver to a coroutine: onResult resumes the stored continuation with
 * the value, onError makes the suspended call throw that exception.
 */
package app.sdk

import android.os.OutcomeReceiver
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes a suspended platform call with its outcome.
 */
class ResumeCallback<T>(private val continuation: Continuation<T>) : OutcomeReceiver<T, Exception> {
    override fun onResult(result: T) {
        continuation.resume(result)
    }

    override fun onError(error: Exception) {
        continuation.resumeWithException(error)
    }
}
