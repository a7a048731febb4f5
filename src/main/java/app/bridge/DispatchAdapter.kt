/*
 * Connects several library callback interfaces to one class, so that a single object built from a
 * target, a payload and an integer kind can be given to ExoPlayer listener sets, Firebase tasks
 * and the in-app messaging display. Methods that serve more than one purpose branch on kind, then
 * cast target and payload to the types that branch expects, so the three constructor arguments
 * must be chosen together or a ClassCastException follows. Player events go from the analytics
 * collector through the two invoke overloads to each AnalyticsListener. Task results go through
 * onComplete to the top-screen carousel loader or to push-token storage, and through onFailure to
 * the splash screen's link-failure handling.
 */
package app.bridge

import app.topscreen.CarouselListCallback as CarouselCallback
import app.topscreen.RemoteCarouselConfig as CarouselConfig
import app.topscreen.TopScreenCarouselCallback as CarouselLoader
import android.support.v4.media.AppUtils
import app.bridge.BridgeRunnable as RunnableCallback
import app.prefs.PreferenceKeys as PushKeys
import app.prefs.PreferenceStore as PushTokenStore
import splash.SplashAction

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.util.SparseArray
import android.view.Surface

import androidx.camera.core.impl.DeferrableSurface.SurfaceClosedException
import androidx.concurrent.futures.CallbackToFutureAdapter

import com.elsadex.instaxsquarelink.ui.startup.SplashActivity
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.util.FlagSet
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.ar.core.HitResult
import com.google.ar.core.Plane
import com.google.ar.sceneform.ux.BaseArFragment
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks
import com.google.firebase.inappmessaging.model.InAppMessage
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient

import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import kotlin.jvm.internal.Ref

class DispatchAdapter(@JvmField val target: Any?, @JvmField val payload: Any?, @JvmField val kind: Int) :
    // Shared callback: `kind` selects the branch, `target` and `payload` are the objects it works on.
    CallbackToFutureAdapter.Resolver<Any?>, OnFailureListener,
    Continuation<Any?, Any?>, OnCompleteListener<Any?>, BaseArFragment.OnTapArPlaneListener,
    FirebaseInAppMessagingDisplay, SynchronizationGuard.CriticalSection<Any?>, ListenerSet.Event<Any>,
    ListenerSet.IterationFinishedEvent<Any> {

    override fun invoke(obj: Any) {
        // Each listener gets its own call here: kind picks the AnalyticsListener method, target is
        // the event time and payload is the new value. Only 10, 11 and 13 to 16 have their own
        // branch, and every other kind, 12 included, counts as an audio-attributes change. For
        // example, kind 14 with a Player.Commands payload reaches onAvailableCommandsChanged,
        // while kind 12 would cast its payload to AudioAttributes.
        when (kind) {
            10 -> (obj as AnalyticsListener).onTracksChanged(
                target as AnalyticsListener.EventTime,
                payload as Tracks
            )

            11 -> (obj as AnalyticsListener).onVideoSizeChanged(
                target as AnalyticsListener.EventTime,
                payload as VideoSize
            )

            13 -> (obj as AnalyticsListener).onMetadata(
                target as AnalyticsListener.EventTime,
                payload as Metadata
            )

            14 -> (obj as AnalyticsListener).onAvailableCommandsChanged(
                target as AnalyticsListener.EventTime,
                payload as Player.Commands
            )

            15 -> (obj as AnalyticsListener).onPlaybackParametersChanged(
                target as AnalyticsListener.EventTime,
                payload as PlaybackParameters
            )

            16 -> (obj as AnalyticsListener).onPlayerError(
                target as AnalyticsListener.EventTime,
                payload as PlaybackException
            )

            else -> (obj as AnalyticsListener).onAudioAttributesChanged(
                target as AnalyticsListener.EventTime,
                payload as AudioAttributes
            )
        }
    }

    /**
     * ListenerSet calls this once an iteration of events has finished. Here target must be the
     * DefaultAnalyticsCollector and payload the Player, and kind is not read.
     */
    override fun invoke(listener: Any, flagSet: FlagSet) {
        // Events needs the time of each flagged event; the collector (target) keeps them in its
        // private eventTimes.
        val field = DefaultAnalyticsCollector::class.java.getDeclaredField("eventTimes").apply { isAccessible = true }
        // Generic types are erased at runtime, so this cast checks only for SparseArray; a wrong
        // element type would show up later, when a listener reads an EventTime from the Events.
        @Suppress("UNCHECKED_CAST")
        val eventTimes = field.get(target) as SparseArray<AnalyticsListener.EventTime>
        (listener as AnalyticsListener).onEvents(payload as Player, AnalyticsListener.Events(flagSet, eventTimes))
    }

    fun applyImageFormat(spec: Any?) {
        // Chooses the capture pipeline's input format inside CameraX.
        throw UnsupportedOperationException("CameraX's capture pipeline is internal to CameraX")
    }

    fun apply(input: Any?): ListenableFuture<*> {
        // Capture requests, capture sessions, screen-flash timeouts and surface lists of CameraX's
        // internal pipeline.
        throw UnsupportedOperationException("CameraX's capture pipeline is internal to CameraX")
    }

    fun registerCallback(frame: Any?) {
        throw UnsupportedOperationException("CameraX's image analysis is internal to CameraX")
    }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        // Preview surfaces, job completion, CameraX start-up, screen flash and zoom of CameraX's
        // internal classes.
        throw UnsupportedOperationException("CameraX's future resolvers are internal to CameraX")
    }

    override fun displayMessage(inAppMessage: InAppMessage, firebaseInAppMessagingDisplayCallbacks: FirebaseInAppMessagingDisplayCallbacks) {
        // target must be the concrete display class from the display package, not the interface of
        // the same simple name that this class implements, and payload is the Activity. The
        // message and callbacks go unchanged to its static a, and kind is not read.
        val c = target as com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay
        val p = payload as Activity
        com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay.a(c, p, inAppMessage, firebaseInAppMessagingDisplayCallbacks)
    }

    override fun execute(): Any? {
        // The uploader's event-store steps are private to datatransport.
        throw UnsupportedOperationException("the uploader's event-store steps are private to datatransport")
    }

    override fun then(builderTask: Task<Any?>): Any? {
        // Remote Config's fetch and real-time steps are private to Firebase.
        throw UnsupportedOperationException("Remote Config's fetch steps are private to Firebase")
    }

    override fun onFailure(err: Exception) {
        // The exception itself is not used: target is taken as the SplashActivity, its
        // link-failure handling runs first, and only then is the SplashAction payload invoked.
        val b = target as SplashActivity
        SplashActivity.handleLinkFailure(b)
        (payload as SplashAction).invoke()
    }

    override fun onTapPlane(hitResult: HitResult?, plane: Plane?, motionEvent: MotionEvent?) {
        // The AR fragment's model tap handling is private to Sceneform.
        throw UnsupportedOperationException("the AR fragment's tap handling is private to Sceneform")
    }

    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            // For the carousel load, the task's success is not checked. The data is read from the
            // shared Remote Config instance, and if that instance is null, valueString is null
            // too.
            5 -> {
                val remoteConfig = CarouselConfig.remoteConfig.get() as FirebaseRemoteConfig?
                val valueString = remoteConfig?.getString("top_screen_carousel_data")
                val dataRef = target as Ref.ObjectRef<String?>
                // The string is written into the ObjectRef so that code sharing the ref sees it,
                // even when it turns out to be invalid.
                dataRef.element = valueString
                val loader = payload as CarouselLoader
                // Valid JSON is parsed at once with a CarouselCallback for the loader. Otherwise
                // nothing is parsed now, and a RunnableCallback for the loader is posted to the
                // main thread to run after 20,000 ms, or 20 seconds.
                if (CarouselConfig.isValidCarouselJson(valueString)) {
                    CarouselConfig.parseCarouselData(dataRef.element ?: "", CarouselCallback(loader, 1))
                } else {
                    Handler(Looper.getMainLooper()).postDelayed(RunnableCallback(loader, 24), 20000L)
                }
            }

            else -> {
                // Every other kind takes the push-token path, where target and payload are Kotlin
                // function values. On failure, target receives 1105 before the warning is logged
                // with the task's exception.
                if (!task.isSuccessful) {
                    (target as (Int) -> Unit).invoke(1105)
                    Log.w("getPushToken", "Fetching FCM registration token failed", task.exception)
                } else {
                    // The result is cast to a nullable String, so a successful task with no token
                    // stores null under ACCOUNT_KEY and passes null on.
                    val token = task.result as String?
                    val store = PushTokenStore.instance
                    val preferences = AppUtils.getInstance().preferences
                    // The token and a false ACCOUNT_FLAG_KEY are written before payload is called
                    // with (token, null, null), so the callback runs after both values are in the
                    // preferences.
                    val edit = preferences.edit()
                    edit.putString(PushKeys.ACCOUNT_KEY, token).apply()
                    edit.putBoolean(PushKeys.ACCOUNT_FLAG_KEY, false)
                    edit.apply()

                    (payload as (String?, Any?, Any?) -> Unit).invoke(token, null, null)
                }
            }
        }
    }

}
