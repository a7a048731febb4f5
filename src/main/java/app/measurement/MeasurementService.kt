/*
 * Wraps the Android Privacy Sandbox MeasurementManager, the ad attribution API, in suspend
 * functions. Each method suspends with suspendCancellableCoroutine and passes the matching manager
 * call a DirectExecutor and a ResumeCallback around the continuation. The coroutine resumes when
 * the platform delivers its outcome to that callback. The manager is looked up once from the given
 * Context and shared by every call.
 */
package app.measurement

import android.adservices.measurement.MeasurementManager
import android.content.Context
import android.net.Uri
import android.view.InputEvent
import app.sdk.ResumeCallback
import android.adservices.measurement.DeletionRequest
import android.adservices.measurement.WebSourceRegistrationRequest
import android.adservices.measurement.WebTriggerRegistrationRequest
import kotlinx.coroutines.suspendCancellableCoroutine

class MeasurementService(context: Context) {

    /**
     * If getSystemService returns null, assigning it to this non-null type throws during
     * construction.
     */
    private val measurementManager: MeasurementManager =
        context.getSystemService(MeasurementManager::class.java)

    /**
     * The returned Int is whatever value ResumeCallback resumes the continuation with for the
     * status query.
     */
    suspend fun getApiStatus(): Int = suspendCancellableCoroutine { continuation ->
        val executor = DirectExecutor()
        measurementManager.getMeasurementApiStatus(executor, ResumeCallback(continuation))
    }

    suspend fun deleteRegistrations(request: DeletionRequest) {
        // Any is used because the result is discarded; the function only waits until the deletion
        // completes.
        suspendCancellableCoroutine<Any> {
            measurementManager.deleteRegistrations(request, DirectExecutor(), ResumeCallback(it))
        }
    }

    suspend fun registerAttributionSource(
        attributionSource: Uri,
        inputEvent: InputEvent?
    ) {
        // inputEvent may be null and is handed to registerSource unchanged.
        suspendCancellableCoroutine<Any> { continuation ->
            measurementManager.registerSource(
                attributionSource,
                inputEvent,
                DirectExecutor(),
                ResumeCallback(continuation)
            )
        }
    }

    suspend fun registerTrigger(trigger: Uri) {
        suspendCancellableCoroutine<Any> { continuation ->
            measurementManager.registerTrigger(trigger, DirectExecutor(), ResumeCallback(continuation))
        }
    }

    suspend fun registerWebSource(request: WebSourceRegistrationRequest) {
        suspendCancellableCoroutine<Any> {
            measurementManager.registerWebSource(request, DirectExecutor(), ResumeCallback(it))
        }
    }

    suspend fun registerWebTrigger(request: WebTriggerRegistrationRequest) {
        suspendCancellableCoroutine<Any> {
            measurementManager.registerWebTrigger(request, DirectExecutor(), ResumeCallback(it))
        }
    }
}
