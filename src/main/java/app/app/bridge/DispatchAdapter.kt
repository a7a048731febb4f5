package app.bridge

import callbacks.FrameHandle
import callbacks.ResultCallback
import camera.CaptureConfig
import camera.CaptureRequestHandler
import camera.ImageAnalyzer
import camera.ImageFrame
import camera.ManagedSurface
import camera.Resettable
import cameracore.CameraSetup
import cameracore.ImageSpec
import cameracore.ImageSpecListener
import cameracore.SurfaceTarget
import carousel.CarouselCallback
import carousel.CarouselConfig
import carousel.CarouselLoader
import common.AppPreferences
import common.TaskExecutor
import completion.CompleterHandler
import control.ZoomControl
import futures.AsyncTransform
import futures.ChainedFuture
import futures.FutureUtils
import futures.ImmediateFuture
import futures.ListenerRunnable
import futures.TimeoutTask
import job.Cancellable
import job.CancellableBase
import logging.LogSinks
import node.CaptureNode
import pipeline.Checks
import pipeline.InputFormat
import preview.TextureViewProvider
import processing.CaptureRequestResolver
import processing.CompleterListener
import processing.ProcessingNode
import push.PushKeys
import push.PushTokenStore
import runner.IndexedTask
import session.CaptureSession
import session.FlashController
import session.SyncCaptureSession
import setup.SetupTask
import splash.SplashAction
import zoom.ZoomState

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.Surface

import androidx.camera.core.impl.DeferrableSurface.SurfaceClosedException
import androidx.concurrent.futures.CallbackToFutureAdapter

import com.elsadex.instaxsquarelink.ui.startup.SplashActivity
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.TracksInfo
import com.google.android.exoplayer2.analytics.AnalyticsCollector
import com.google.android.exoplayer2.analytics.AnalyticsListener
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
import com.google.ar.sceneform.ux.ArFragment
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
    ImageAnalyzer, ImageSpecListener, AsyncTransform,
    CallbackToFutureAdapter.Resolver<Any?>, OnFailureListener,
    Continuation<Any?, Any?>, OnCompleteListener<Any?>, BaseArFragment.OnTapArPlaneListener,
    FirebaseInAppMessagingDisplay, SynchronizationGuard.CriticalSection<Any?>, ListenerSet.Event<Any?>,
    ListenerSet.IterationFinishedEvent<Any?> {

    /**
     * Any kind not listed here, including 12, lands in the AudioAttributes branch and casts the
     * payload to that type.
     */
    override fun invoke(obj: Any?) {
        when (kind) {
            10 -> AnalyticsCollector.m(
                target as AnalyticsListener.EventTime,
                payload as TracksInfo,
                obj as AnalyticsListener
            )

            11 -> AnalyticsCollector.l(
                target as AnalyticsListener.EventTime,
                payload as VideoSize,
                obj as AnalyticsListener
            )

            13 -> AnalyticsCollector.u(
                target as AnalyticsListener.EventTime,
                payload as Metadata,
                obj as AnalyticsListener
            )

            14 -> AnalyticsCollector.k0(
                target as AnalyticsListener.EventTime,
                payload as Player.Commands,
                obj as AnalyticsListener
            )

            15 -> AnalyticsCollector.l0(
                target as AnalyticsListener.EventTime,
                payload as PlaybackParameters,
                obj as AnalyticsListener
            )

            16 -> AnalyticsCollector.a(
                target as AnalyticsListener.EventTime,
                payload as PlaybackException,
                obj as AnalyticsListener
            )

            else -> AnalyticsCollector.k(
                target as AnalyticsListener.EventTime,
                payload as AudioAttributes,
                obj as AnalyticsListener
            )
        }
    }

    override fun invoke(listener: Any?, flagSet: FlagSet) {
        AnalyticsCollector.j(target as AnalyticsCollector, payload as Player, listener as AnalyticsListener, flagSet)
    }

    override fun applyImageFormat(spec: ImageSpec) {
        val b = target as ProcessingNode
        val d = payload as SurfaceTarget
        // YUV input is chosen only when the surface target reports support and the spec asks for
        // YUV. In every other case the input format falls back to DEFAULT.
        val g = if (d.capabilities.isSupported() && spec.yuvRequested) InputFormat.YUV else InputFormat.DEFAULT
        Checks.requireState(true, b.stage.owner)
        Checks.requireReady(b.stage.handler)
        val stage = b.stage
        val k = stage.inputFormat
        // The stage is reconfigured only when the format actually changes, so repeated specs with
        // the same format leave the stage untouched.
        if (k != g) {
            stage.inputFormat = g
            stage.reconfigure(stage.config)
        }
    }

    override fun apply(input: Any?): ListenableFuture<*> {
        when(kind) {
            2 -> {
            
            val b = target as CaptureRequestHandler
            val arrayList = payload as ArrayList<*>
            val config = arrayList[0] as CaptureConfig
            val options = config.options
            val qualityOption = CaptureConfig.QUALITY_OPTION
            // Options that lack the key throw IllegalArgumentException. Quality then defaults to
            // 100 and rotation to 0, and both values are read from the first config in the list
            // only.
            val num = try {
                options.retrieve(qualityOption)
            } catch (unused: IllegalArgumentException) {
                100
            } as Int
            val config2 = arrayList[0] as CaptureConfig
            val options2 = config2.options
            val rotationOption = CaptureConfig.ROTATION_OPTION
            val num2 = try {
                options2.retrieve(rotationOption)
            } catch (unused2: IllegalArgumentException) {
                0
            } as Int
            val holder = ((b.pipelineRef as AsyncCallback).target as CaptureNode).processor
            // A missing processor gives an already-failed future instead of throwing, so callers
            // always receive a future.
            return if (holder != null) {
                val node = holder.node as ProcessingNode
                FutureUtils.nonCancellable(com.bumptech.glide.d_2.j(CaptureRequestResolver(num, num2, node)))
            } else {
                ImmediateFuture(Exception("Failed to take picture: pipeline is not ready."), 1)
            }
            
            }
            24 -> {

                val b = target as CaptureSession
                val resettable = (payload as Resettable)
                // The session is prepared and the resettable is reset before start runs, so start
                // sees the reset state.
                b.prepare()
                resettable.reset()
                return b.start()

            }
            26 -> {
                val b = target as FlashController
                // The timeout is 3 seconds, passed on as 3000 ms.
                val timeoutMillis = TimeUnit.SECONDS.toMillis(3L)
                val completerFuture = payload as androidx.concurrent.futures.n_2
                return com.bumptech.glide.d_2.j(TimeoutTask(completerFuture, b.executor, timeoutMillis, 1))
            }

            else -> {
                val list = input as List<*>
                val b = target as SyncCaptureSession
                com.bumptech.glide.e_2.g("SyncCaptureSessionBase", "[$b] getSurface done with results: $list")
                // An empty result list fails before any null check. A null entry is matched to the
                // surface at the same index in the payload list, so both lists must be in the same
                // order. Only the first null is reported.
                return if (list.isEmpty()) {
                    ImmediateFuture(IllegalArgumentException("Unable to open capture session without surfaces"), 1)
                } else if (list.contains(null)) {
                    val indexOf = list.indexOf(null)
                    val surface = (payload as ArrayList<*>)[indexOf] as ManagedSurface
                    ImmediateFuture(SurfaceClosedException("Surface closed", surface), 1)
                } else {
                    FutureUtils.immediate(list)
                }
            }
        }
    }

    override fun registerCallback(frame: ImageFrame) {
        val b = target as FrameHandle
        (payload as ImageAnalyzer).registerCallback(b)
    }

    /**
     * The returned string serves only as the debug label that CallbackToFutureAdapter shows for
     * the future. The completer is resolved later by the listener or task this method hands it to.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        when(kind){
            3 -> {
                val b = target as TextureViewProvider
                com.bumptech.glide.e_2.g("TextureViewImpl", "Surface set on Preview.")
                val surfaceTarget = b.surfaceTarget
                val executor = com.bumptech.glide.c_2.m()
                val listener = CompleterListener(completer, 2)
                val surface = payload as Surface
                surfaceTarget.provideSurface(surface, executor, listener)
                return "provideSurface[request=" + b.surfaceTarget + " surface=" + surface + "]"
            }

            6 -> {
                val b: Cancellable = target as CancellableBase
                // The payload is returned as the label, so its value appears in the future's
                // description.
                b.onCompletion(false, true, CompleterHandler(completer, b, 0))
                return payload
            }

            7 -> {
                val provider = target as androidx.camera.lifecycle.c_2
                val setup = payload as CameraSetup
                // The initialization chain is built and its listener attached while holding the
                // provider's lock. Two concurrent calls therefore cannot interleave their setup.
                synchronized(provider.a_3) {
                    // The chain starts from an already-completed future, so the setup task begins
                    // as soon as the executor runs it.
                    val chain = ChainedFuture.from(ImmediateFuture.EMPTY)
                    val setupTask = SetupTask(setup, 2)
                    val transform = AsyncCallback(setupTask, 11)
                    val transformExecutor = com.bumptech.glide.c_2.m()
                    val initFuture = FutureUtils.transformAsync(chain, transform, transformExecutor)
                    val resultCallback = ResultCallback(completer, 15, setup, false)
                    val listenerExecutor = com.bumptech.glide.c_2.m()
                    initFuture.addListener(ListenerRunnable(initFuture, resultCallback, 0), listenerExecutor)
                }
                return "ProcessCameraProvider-initializeCameraX"
            }
            25 -> {
                val f = target as FlashController
                val atomicReference = payload as AtomicReference<*>
                com.bumptech.glide.c_2.z().execute(IndexedTask(f, 24, atomicReference, completer))
                return "OnScreenFlashStart"
            }

            else -> {
                val zoomControl = target as ZoomControl
                val task = IndexedTask(zoomControl, 25, completer, payload as ZoomState)
                (zoomControl.executor as TaskExecutor).execute(task)
                return "setZoomRatio"
            }
        }
    }

    override fun displayMessage(inAppMessage: InAppMessage, firebaseInAppMessagingDisplayCallbacks: FirebaseInAppMessagingDisplayCallbacks) {
        val c = target as com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay
        val p = payload as Activity
        com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay.a(c, p, inAppMessage, firebaseInAppMessagingDisplayCallbacks)
    }

    override fun execute(): Any? {
        when (kind) {
            8 -> {
                // Kind 8 expects an Iterable payload, and every other kind expects a HashMap.
                return Uploader.e(target as Uploader, payload as Iterable<*>)
            }

            else -> {
                return Uploader.h(target as Uploader, payload as HashMap<*, *>)
            }
        }
    }

    override fun then(builderTask: Task<Any?>): Any? {
        when (kind){
            20 -> {
                return ConfigFetchHandler.c(
                    target as ConfigFetchHandler,
                    payload as Date,
                    builderTask
                )
            }
            21 -> {
                return ConfigFetchHandler.d(
                    target as ConfigFetchHandler,
                    payload as HashMap<*, *>,
                    builderTask
                )
            }
            else -> {
                return ConfigRealtimeHttpClient.a(target as ConfigRealtimeHttpClient,
                    payload as Task<*>,
                    builderTask
                )
            }
        }
    }

    override fun onFailure(err: Exception) {
        val b = target as SplashActivity
        SplashActivity.handleLinkFailure(b)
        (payload as SplashAction).invoke()
        // Any registered log sink fails here with a ClassCastException.
        for (sink in LogSinks.sinks) {
            throw ClassCastException()
        }
    }

    override fun onTapPlane(hitResult: HitResult?, plane: Plane?, motionEvent: MotionEvent?) {
        val outerObject = target as ArFragment
        ArFragment.p(outerObject, payload as ArFragment.OnTapModelListener, hitResult, plane, motionEvent)
    }

    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            5 -> {
                // If the remote config instance is absent the value is null. It is stored into the
                // shared reference before validation, so the holder sees the raw value even when
                // it is rejected.
                val remoteConfig = CarouselConfig.remoteConfig.get() as FirebaseRemoteConfig?
                val valueString = remoteConfig?.getString("top_screen_carousel_data")
                val dataRef = target as Ref.ObjectRef<String?>
                dataRef.element = valueString
                val loader = payload as CarouselLoader
                if (CarouselConfig.isValid(valueString)) {
                    CarouselConfig.load(dataRef.element ?: "", CarouselCallback(loader, 1))
                } else {
                    // When the value is rejected, the loader is retried on the main looper after
                    // 20000 ms, which is 20 seconds.
                    Handler(Looper.getMainLooper()).postDelayed(RunnableCallback(loader, 24), 20000L)
                }
            }

            else -> {
                // On failure the callback receives 1105 before the warning is logged, and the
                // token store and preferences are left unchanged.
                if (!task.isSuccessful) {
                    (target as (Int) -> Unit).invoke(1105)
                    Log.w("getPushToken", "Fetching FCM registration token failed", task.exception)
                } else {
                    // The token may be null. Passing null to SharedPreferences.Editor.putString
                    // removes the key instead of storing an empty value.
                    val token = task.result as String?
                    val store = PushTokenStore.instance
                    val preferences = AppPreferences.getInstance().preferences
                    val edit = preferences.edit()
                    // The first apply commits only the token. The flag is set to false in the same
                    // editor and committed by the second apply.
                    edit.putString(PushKeys.tokenKey, token).apply()
                    edit.putBoolean(PushKeys.flagKey, false)
                    edit.apply()

                    (payload as (String?, Any?, Any?) -> Unit).invoke(token, null, null)
                }
            }
        }
    }

}
