/*
 * Routes callbacks from many library interfaces into one adapter class that holds a target object
 * and an integer kind. Each interface method casts the target to the type it expects and forwards
 * the call. Methods shared by several uses (accept, attachCompleter, execute, handle, then) switch
 * on kind to pick the target type and the call. Both fields are fixed at construction. A target
 * whose type does not match the cast fails with ClassCastException at call time.
 */
package app.bridge

import android.graphics.Canvas
import android.view.Display
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.callbacks2.CompleterHolder
import app.callbacks2.SurfaceOutputHolder
import androidx.core.view.accessibility.AccessibilityViewCommand
import app.futures.AsyncMappedFunction
import app.settings.CameraImage
import app.imagereader.ImageAvailableListener
import app.imagereader.ImageSource
import app.reactive.ValueConsumer
import app.reactive.ValuePredicate
import com.elsadex.instaxsquarelink.ui.dynamiclink.DynamicLinkDownloaderActivity
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.exoplayer2.extractor.BinarySearchSeeker
import com.google.android.exoplayer2.extractor.FlacStreamMetadata
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.internal.AnalyticsEventsManager
import com.google.firebase.inappmessaging.internal.InAppMessageStreamManager
import com.google.firebase.inappmessaging.internal.TestDeviceHelper
import com.google.firebase.inappmessaging.model.TriggeredInAppMessage
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop
import app.bridge.CaptureNode as ImageCaptureRequester
import java.util.Random
import com.google.internal.firebase.inappmessaging.v1.CampaignProto
import com.google.internal.firebase.inappmessaging.v1.sdkserving.FetchEligibleCampaignsResponse
import java.util.concurrent.CountDownLatch

/**
 * Shared callback implementation for many interfaces; [kind] selects which call
 * on [target] a multi-purpose callback method runs.
 */
@Suppress("UNCHECKED_CAST")
class CallbackAdapter(@JvmField val target: Any?, @JvmField val kind: Int) :
    ImageAvailableListener, ActivityResultCallback<ActivityResult>, CallbackToFutureAdapter.Resolver<Any?>,
    ValueConsumer, OnSuccessListener<Any?>, OnFailureListener, AsyncMappedFunction,
    SynchronizationGuard.CriticalSection<Any?>,
    TrackSelectionUtil.AdaptiveTrackSelectionFactory,
    AccessibilityViewCommand, CanvasCompat.CanvasOperation, Deferred.DeferredHandler<Any?>,
    Continuation<Any?, Any?>, ValuePredicate {

    /**
     * Runs the target as a one-argument function and casts its result to a ListenableFuture. A
     * null result passes through, but any other non-future value fails the cast.
     */
    override fun apply(input: Any?): ListenableFuture<*>? =
        (target as (Any?) -> Any?).invoke(input) as ListenableFuture<*>?

    override fun onActivityResult(result: ActivityResult) {
        // Only result codes 2000 and 2001 are handled; any other code leaves the activity
        // untouched. For 2001, resultPending is cleared before setResult and finish.
        val activity = target as DynamicLinkDownloaderActivity
        val resultCode = result.resultCode
        if (resultCode == 2000) {
            activity.onResultContinue()
        } else if (resultCode == 2001) {
            activity.resultPending = false
            activity.setResult(1011)
            activity.finish()
        }
    }

    /**
     * Kinds 4 and 5 forward the value to the target function. Kind 26 passes the target and the
     * message to FirebaseInAppMessaging.a. Kind 27 updates the analytics manager's contextual
     * triggers. Any other kind hands the fetch response to the test-device helper, so a new kind
     * must be added above the else branch.
     */
    override fun accept(value: Any?) {
        when (kind) {
            4 -> (target as (Any?) -> Any?).invoke(value)
            5 -> (target as (Any?) -> Any?).invoke(value)
            26 -> FirebaseInAppMessaging.a(target as FirebaseInAppMessaging, value as TriggeredInAppMessage)
            27 -> (target as AnalyticsEventsManager).updateContextualTriggers(value as FetchEligibleCampaignsResponse)
            else -> (target as TestDeviceHelper).processCampaignFetch(value as FetchEligibleCampaignsResponse)
        }
    }

    /**
     * A missing image and an IllegalStateException from the reader both end in the same
     * ERROR_CAPTURE_FAILED report. If no capture request is pending, the failure is dropped
     * without a report.
     */
    override fun onImageAvailable(source: ImageSource) {
        val requester = target as ImageCaptureRequester
        try {
            val image: CameraImage? = source.acquireLatestImage()
            if (image != null) {
                requester.onImageAcquired(image)
            } else {
                // A null image means the reader had nothing to give. The error is tied to the
                // pending request's id so the requester can fail that specific capture.
                val request = requester.pendingRequest as CaptureRequestInfo?
                if (request != null) {
                    val requestId = request.requestId
                    val exception = ImageCaptureException(ImageCapture.ERROR_CAPTURE_FAILED, "Failed to acquire latest image", null)
                    requester.onCaptureError(CaptureError(requestId, exception))
                }
            }
        } catch (e: IllegalStateException) {
            // Same report as the null-image path, except the IllegalStateException is kept as the
            // cause.
            val request = requester.pendingRequest as CaptureRequestInfo?
            if (request != null) {
                val exception = ImageCaptureException(ImageCapture.ERROR_CAPTURE_FAILED, "Failed to acquire latest image", e)
                requester.onCaptureError(CaptureError(request.requestId, exception))
            }
        }
    }

    /**
     * Each call creates a new unseeded Random, so track choices are not repeatable between
     * selections.
     */
    override fun createAdaptiveTrackSelection(definition: ExoTrackSelection.Definition): ExoTrackSelection =
        RandomTrackSelection(definition.group, definition.tracks, definition.type, Random())

    /**
     * Stores the completer in the target so that code can complete the future later. The returned
     * string is only the debug tag that CallbackToFutureAdapter attaches to the future. For kind 2
     * the tag includes the holder's hashCode, which tells holders apart in logs.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        when (kind) {
            2 -> {
                val holder = target as CompleterHolder
                holder.completer = completer
                return "SettableFuture hashCode: " + holder.hashCode()
            }
            3 -> {
                (target as SurfaceOutputHolder).closeFutureCompleter = completer
                return "SurfaceOutputImpl close future complete"
            }
            // PreviewView's TextureView implementation keeps its next-frame completer inside CameraX.
            else -> throw UnsupportedOperationException("PreviewView's next-frame wait is internal to CameraX")
        }
    }

    /**
     * Runs inside the synchronization guard's critical section, and the return value becomes the
     * guard's result. Kind 13 cleans up the event store, and kind 14 loads client metrics.
     */
    override fun execute(): Any? = when (kind) {
        13 -> (target as EventStore).cleanUp()
        14 -> (target as ClientHealthMetricsStore).loadClientMetrics()
        15 -> throw UnsupportedOperationException("Uploader's metrics reset is private to datatransport")
        else -> (target as WorkInitializer).ensureContextsScheduled()
    }

    /**
     * Runs once the deferred provider is available. For kinds other than 22, the provider's
     * instance is cast to the remote config interop, and the target listener is subscribed to
     * rollout state under the "firebase" namespace.
     */
    override fun handle(provider: Provider<Any?>) {
        when (kind) {
            22 -> throw UnsupportedOperationException("the native component hand-over is private to Crashlytics")
            else -> (provider.get() as FirebaseRemoteConfigInterop).registerRolloutsStateSubscriber("firebase", target as CrashlyticsRemoteConfigListener)
        }
    }

    fun onDefaultDisplayChanged(display: Display?) {
        throw UnsupportedOperationException("the display refresh update is private to ExoPlayer")
    }

    /**
     * The exception is ignored, and the target runs as a zero-argument function.
     */
    override fun onFailure(it: Exception) {
        (target as () -> Any?).invoke()
    }

    /**
     * Both branches pass the task result to the target as a one-argument function.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            8 -> (target as (Any?) -> Any?).invoke(result)
            else -> (target as (Any?) -> Any?).invoke(result)
        }
    }

    /**
     * The accessibility command performs a click on the drag handle and reports its result. The
     * view and arguments are not used.
     */
    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean =
        (target as BottomSheetDragHandleView).performClick()

    override fun run(canvas: Canvas) {
        throw UnsupportedOperationException("the masked layout's own drawing is private to Material")
    }

    /**
     * The predicate result is whatever InAppMessageStreamManager.j returns for the target string
     * and the campaign content.
     */
    override fun test(value: Any): Boolean =
        InAppMessageStreamManager.j(target as String, value as CampaignProto.ThickContent)

    /**
     * For kinds other than 24, counts down the target latch so a thread waiting on it can resume,
     * then returns null as the continuation result.
     */
    override fun then(task: Task<Any?>): Any? = when (kind) {
        24 -> throw UnsupportedOperationException("the report-sent step is private to Crashlytics")
        else -> { (target as CountDownLatch).countDown(); null }
    }

    /**
     * Converts a time in microseconds to a sample index using the FLAC stream's sample rate. For
     * example, in a 44,100 Hz stream, 1,000,000 µs maps to sample 44,100.
     */
    fun timeUsToTargetTime(timeUs: Long): Long =
        (target as FlacStreamMetadata).getSampleNumber(timeUs)
}
