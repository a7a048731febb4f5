/*
 * Runs one of many unrelated small jobs, chosen by the integer kind, so that a single Runnable
 * type can be posted to a handler, executor or UI thread for each of them. The constructor stores
 * four untyped slots, and run() switches on kind and casts target, payload and extra to whatever
 * that branch expects. A caller must therefore pair each kind with matching argument types, or the
 * cast throws ClassCastException. Most branches force slots non-null with !!, so a null where a
 * branch needs a value throws NullPointerException. Kinds 12, 19, 23 to 25, and any kind outside 0
 * to 28, only throw UnsupportedOperationException.
 */
package app.crop

import app.camera.StateObserver
import decoration.DecorationType
import app.ar.editors.RalneLioOverlay
import app.ar.helpers.EmojiInitializer
import app.ar.actions.PreviewActions
import app.ralnelio.ArExceptionHandler
import app.ralnelio.ModelPlacer
import app.jalnetec.state.DialogUtils
import app.jalnetec.tasks.ConditionalTask
import app.bluetooth.PrinterStatus
import app.bridge.DelegatingHandler
import app.cache.CacheStrategy
import app.callbacks2.CallbackFlag
import app.collage.CollagePrintFragment
import app.device.connection.AlertDialogConfigurer
import app.device.connection.CallbackHolder
import app.device.connection.ColorTone
import app.device.connection.ConnectionState
import app.device.connection.ConnectionUiUpdater
import app.device.connection.SettingsDialogCallback
import app.dispatch.ActionDispatcher
import app.dispatch.ConnectionState as ConnectionListener
import app.dispatch.DispatchHolder
import app.dispatch.Dispatcher
import app.dispatch.FilterListener
import app.dispatch.PrintEditHelper
import app.callelix.ConnectionStateEvent
import app.imageeditor.ui.ActionCallbackDispatcher
import app.imageeditor.ui.ActionTask
import app.imageeditor.ui.DialogConfigurer
import databinding.ActivityBinding
import app.session.SessionCallbackWrapper
import androidx.camera.core.SurfaceRequest
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView
import com.elsadex.instaxsquarelink.ui.imagepicker.VideoPreviewActivity
import com.elsadex.instaxsquarelink.ui.print_history.PreviewSaveToGalleryActivity
import com.elsadex.instaxsquarelink.ui.settings.BluetoothConnectionActivity
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.google.android.gms.common.util.BiConsumer
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.NodeParent
import com.google.ar.sceneform.Scene
import com.google.ar.sceneform.rendering.ModelRenderable
import com.google.ar.sceneform.rendering.Renderable
import com.google.ar.sceneform.rendering.ViewRenderable
import com.google.ar.sceneform.ux.BaseTransformableNode
import com.google.ar.sceneform.ux.TransformableNode
import com.google.ar.sceneform.ux.TransformationSystem
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler
import com.yalantis.ucrop.view.TransformImageView
import com.yalantis.ucrop.view.UCropView
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothDevice
import android.graphics.Matrix
import android.hardware.camera2.CameraCaptureSession
import android.net.Uri
import android.os.Looper
import android.util.ArrayMap
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.camera.core.CameraControl
import androidx.fragment.app.FragmentActivity
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.EmojiCompat
import com.bumptech.glide.Glide
import kotlin.jvm.internal.Ref
import androidx.lifecycle.LiveData as x
import androidx.lifecycle.MutableLiveData
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * Runs one of several small tasks, selected by [kind], on [target] with [payload] and [extra].
 */
class DispatchRunnable(
    val target: Any?,
    val kind: Int,
    val payload: Any?,
    val extra: Any?,
) : Runnable {
    override fun run() {
        when (this.kind) {
            0 -> {
                // Writes the QR code image's x, y, width and height into the first four slots of
                // the caller's array, in that order, then hands that same array to the callback.
                // The array needs at least four elements, or the writes throw
                // ArrayIndexOutOfBoundsException.
                val bounds = this.target as FloatArray
                val cardView = this.payload as WeldevikCardView?
                bounds[0] = cardView!!.qrCodeViewHolder.findViewById<ImageView>(R.id.qr_code_image).x
                bounds[1] = cardView.qrCodeViewHolder.findViewById<ImageView>(R.id.qr_code_image).y
                bounds[2] = cardView.qrCodeViewHolder.findViewById<ImageView>(R.id.qr_code_image).width.toFloat()
                bounds[3] = cardView.qrCodeViewHolder.findViewById<ImageView>(R.id.qr_code_image).height.toFloat()
                (this.extra as ActionCallbackDispatcher?)!!.invoke(bounds)
            }
            1 -> {
                // Swaps the forever-observer on the holder's primary LiveData. The previous
                // observer, if one is given, is removed first so that old and new are not both
                // notified. A forever-observer has no lifecycle owner, so the new one stays
                // attached until it is explicitly removed, and LiveData requires this call on the
                // main thread.
                val liveData: x<Any?> = (this.target as DispatchHolder).primary as MutableLiveData<Any?>
                val previous = this.payload as StateObserver?
                if (previous != null) {
                    liveData.removeObserver(previous)
                }
                liveData.observeForever(this.extra as StateObserver)
            }
            2 -> {
                // Looper.prepare throws if the thread already has a Looper, so it is called only
                // when myLooper() is null.
                if (Looper.myLooper() == null) {
                    Looper.prepare()
                }
                val cropView = this.target as UCropView?
                cropView?.cropImageView?.setImageToWrapCropBoundsAnimDuration(500.toLong())
                cropView?.cropImageView?.cancelAllAnimations()
                val imageStates = (this.payload as CollagePrintFragment).imageStates
                val imageView = this.extra as CustomImageView?
                val details = imageStates[imageView]
                // The saved matrix is restored only when the fragment holds a state for this image
                // view. With no entry, the crop view keeps its current matrix.
                if (details != null) {
                    val matrix = Matrix()
                    matrix.setValues(details.imageMatrixFloatArray)
                    val cropImageView: TransformImageView? = cropView?.cropImageView
                    cropImageView?.setImageMatrix(matrix)
                }
                // Runs whether or not a state was found, and imageView must be non-null even when
                // cropView was null.
                imageView!!.wrapCropBounds(true)
            }
            3 -> {
                val position = this.target as Ref.IntRef?
                val message = "seekTo: " + position!!.element
                System.out.println(message)
                (this.payload as VideoPreviewActivity?)!!.exoPlayer.seekTo(position.element.toLong())
                (this.extra as ActivityBinding?)!!.playerView.requestFocus()
            }
            4 -> {
                // Reading the field forces the activity class to be initialized.
                val clinitTrigger = PreviewSaveToGalleryActivity.clinitTrigger
                val activity = this.target as PreviewSaveToGalleryActivity?
                val binding = activity!!.binding
                // Both sizes are 0 if the image view has not been laid out yet, and startCropping
                // then receives 0 by 0.
                val width = activity.binding.imageView.width.toFloat()
                val height = activity.binding.imageView.height.toFloat()
                val progressHandler = DelegatingHandler(activity, 28)
                val dispatcher = ActionDispatcher(activity, 8, this.extra as PreviewActions?, false)
                val customImageView = binding.imageView as CustomImageView
                val uri = this.payload as Uri
                // All three listeners are set before startCropping so that callbacks raised during
                // cropping find them.
                // ActionDispatcher has no FilterCallback role yet (no caller posts kind 4).
                customImageView.stateHolder = dispatcher as? FilterCallback
                customImageView.sourceUri = uri
                customImageView.progressListener = progressHandler
                customImageView.startCropping(width, height)
            }
            5 -> {
                // Exactly one of the two runnables runs, on the calling thread: payload when the
                // flag is set, extra otherwise.
                if ((this.target as CallbackFlag).isSet) {
                    (this.payload as Runnable?)!!.run()
                } else {
                    (this.extra as Runnable).run()
                }
            }
            6 -> {
                (this.target as PrintEditHelper?)!!
                    .linkConsumer(this.payload, this.extra as Map.Entry<*, *>?)
            }
            7 -> {
                // Same choice as kind 5, but keyed on whether the task is active.
                if ((this.target as ConditionalTask).isActive) {
                    (this.payload as Runnable?)!!.run()
                } else {
                    (this.extra as Runnable?)!!.run()
                }
            }
            8 -> {
                // connectionRequested is set before the manager handles the found device, and the
                // activity's state becomes CONNECTED once the manager returns.
                val activity = this.target as BluetoothConnectionActivity?
                activity!!.connectionManager.btcService.connectionRequested = true
                val manager = activity.connectionManager
                val connectionListener = this.extra as ConnectionListener?
                val device = this.payload as BluetoothDevice?
                manager.onDeviceFound(device!!, connectionListener!!)
                activity.connectionState = ConnectionState.CONNECTED
                // The contains check keeps connectedDevices free of duplicates when the same
                // device is reported again.
                if (!manager.btcService.connectedDevices.contains(device)) {
                    manager.btcService.connectedDevices.add(device)
                }
                val adapter = activity.adapter
                adapter?.notifyDataSetChanged()
                // runOnUiThread runs the updater at once if this is already the UI thread, and
                // queues it otherwise.
                activity.runOnUiThread(ConnectionUiUpdater(3, activity))
            }
            9 -> {
                // Order here is: the dismiss action runs, the dialog closes, the status callback
                // gets CONNECTION_LOSE with a null second argument, and finally the window flag is
                // cleared.
                val listener = this.target as FilterListener?
                (listener!!.onDismiss as ActionTask).invoke()
                (this.payload as Dialog).dismiss()
                val status = PrinterStatus.CONNECTION_LOSE
                (listener.onStatus as SettingsDialogCallback).invoke(status, null)
                val window: Window? = (this.extra as Activity?)!!.window
                // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, so clearing it lets the
                // screen turn off again.
                window?.clearFlags(128)
            }
            10 -> {
                (this.target as Dialog).dismiss()
                val activity = this.payload as Activity?
                val window: Window? = activity!!.window
                window?.clearFlags(128)
                // The dialog is dismissed and keep-screen-on is cleared in every case; the prompt
                // dialog appears only when the event's needsPrompt is true.
                if ((this.extra as ConnectionStateEvent?)!!.needsPrompt) {
                    DialogUtils.showPromptDialog(activity, null, AlertDialogConfigurer(activity, 1), 6)
                }
            }
            11 -> {
                // Reading the field forces the activity class to be initialized.
                val clinitTrigger = SettingsActivity.clinitTrigger
                val activity = this.target as SettingsActivity?
                val title = activity!!.getString(R.string.str_range_err_title)
                val message = activity.getString(R.string.str_pos_neg_err_msg)
                val positiveLabel = activity.getString(R.string.str_e_label)
                val negativeLabel = activity.getString(R.string.str_cancel)
                val callback = SettingsDialogCallback(activity, 3)
                val code = (this.extra as ColorTone?)!!.code
                DialogUtils.createChoiceDialog(
                    activity, title, message, this.payload as Array<String>?, positiveLabel, negativeLabel, callback, code
                )
                    .show()
            }
            12 -> {
                // The surface view's pending request hand-over keeps its completer inside CameraX.
                throw UnsupportedOperationException("the surface view's request completer is internal to CameraX")
            }
            13 -> {
                // Toast duration 1 is Toast.LENGTH_LONG. After the toast is shown, the callback is
                // invoked with null.
                val message = (this.payload as Exception?)!!.message
                Toast.makeText(this.target as FragmentActivity?, message, 1).show()
                (this.extra as ((Any?) -> Any?)?)!!.invoke(null)
            }
            14 -> {
                val initializer = this.target as EmojiInitializer
                val callback = this.payload as EmojiCompat.MetadataRepoLoaderCallback?
                val executor = this.extra as ThreadPoolExecutor?
                try {
                    // DefaultEmojiCompatConfig.create returns null when no font provider is found.
                    // The elvis turns that into an exception so that the catch below reports it
                    // like any other failure.
                    val config = DefaultEmojiCompatConfig.create(initializer.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    // The loader uses this executor for its work.
                    config.setLoadingExecutor(executor!!)
                    androidx.emoji2.text.l_2.load(config, androidx.emoji2.text.i(callback!!, executor))
                } catch (e: Throwable) {
                    // On any failure, including a missing provider, the callback's onFailed is
                    // called and the executor is shut down. On success the executor is left
                    // running for the loader.
                    callback!!.onFailed(e)
                    executor!!.shutdown()
                }
            }
            15 -> {
                // Forwards the audio renderer's new input format and the decoder-reuse evaluation.
                // The evaluation may be null, but the format may not.
                val format = this.payload as Format?
                val evaluation = this.extra as DecoderReuseEvaluation?
                (this.target as AudioRendererEventListener.EventDispatcher?)!!.inputFormatChanged(
                    format!!, evaluation
                )
            }
            16 -> {
                val listener = this.payload as DrmSessionEventListener?
                val error = this.extra as Exception?
                val dispatcher = this.target as DrmSessionEventListener.EventDispatcher
                listener!!.onDrmSessionManagerError(
                    dispatcher.windowIndex, dispatcher.mediaPeriodId, error!!
                )
            }
            17 -> {
                val listener = this.payload as MediaSourceEventListener?
                val loadData = this.extra as MediaLoadData?
                val dispatcher = this.target as MediaSourceEventListener.EventDispatcher
                listener!!.onDownstreamFormatChanged(
                    dispatcher.windowIndex, dispatcher.mediaPeriodId, loadData!!
                )
            }
            18 -> {
                // Same forwarding as kind 15, but for the video renderer's dispatcher.
                val format = this.payload as Format?
                val evaluation = this.extra as DecoderReuseEvaluation?
                (this.target as VideoRendererEventListener.EventDispatcher?)!!.inputFormatChanged(
                    format!!, evaluation
                )
            }
            19 -> {
                // Crashlytics' task call on an executor keeps its steps private.
                throw UnsupportedOperationException("Crashlytics' task call steps are private to Crashlytics")
            }
            20 -> {
                // Both the key and the container must be non-null before the consumer receives
                // them.
                val key = this.payload as String?
                val container = this.extra as ConfigContainer?
                (this.target as BiConsumer<String, ConfigContainer>?)!!.accept(key!!, container!!)
            }
            21 -> {
                // Reading the field forces the activity class to be initialized.
                val clinitTrigger = ArEditScreenActivity.clinitTrigger
                val container = this.target as FrameLayout?
                val bottom = container!!.y + container.measuredHeight.toFloat()
                val binding = (this.payload as ArEditScreenActivity?)!!.binding
                val overlap = bottom - binding.anchorView.y
                container.y = container.y - overlap +
                    com.google.android.gms.internal.mlkit_vision_text_common.a_2.b(26.0f, 1).toInt()
                container.requestLayout()
                val view = this.extra as View?
                view!!.visibility = 0
            }
            22 -> {
                // The node's renderable must be a ViewRenderable, or the cast throws. Glide loads
                // the URI into that view's sticker image and skips the memory cache, so the image
                // is decoded fresh rather than taken from a cached bitmap.
                val renderable = (this.target as TransformableNode).renderable
                val viewRenderable = renderable as ViewRenderable
                val activity = this.payload as ArEditScreenActivity?
                Glide.with(activity!!).load(this.extra as Uri?)
                    .diskCacheStrategy(CacheStrategy.DEFAULT_STRATEGY).skipMemoryCache(true)
                    .into(viewRenderable.view.findViewById<ImageView>(R.id.stickerImage))
            }
            // CameraX's capture-callback set, screen-flash and zoom steps keep their state inside
            // CameraX.
            23, 24, 25 -> throw UnsupportedOperationException("CameraX capture control steps are internal to CameraX")
            // Relays onSurfacePrepared to the wrapped session callback, using the session from
            // payload and the surface from extra.
            26 -> {
                (this.target as SessionCallbackWrapper?)!!.callback.onSurfacePrepared(
                    this.payload as CameraCaptureSession,
                    this.extra as Surface
                )
            }
            27 -> {
                // Logs that the request is done, then removes the finished future from the
                // holder's list; removal does nothing if the future is not in the list.
                val holder = this.target as CallbackHolder
                Log.d("RequestMonitor", "RequestListener " + this.payload + " done " + holder)
                (holder.target as MutableList<Any?>).remove(this.extra as ListenableFuture<*>?)
            }
            28 -> {
                // Stays null when there is no QR node to load a model onto.
                var node: Node? = null
                val overlay = this.target as RalneLioOverlay
                val qrNode = overlay.qrNode
                val decoration = this.payload as DecorationType?
                val binding = overlay.binding
                if (qrNode != null) {
                    binding.placeholderView.visibility = View.INVISIBLE
                    binding.sceneView.visibility = View.VISIBLE
                    val parent = overlay.qrNode
                    if (parent != null) {
                        // Detach every child of the QR node before loading a new model.
                        val iterator = ArrayList(parent.children as Collection<*>).iterator()
                        while (iterator.hasNext()) {
                            val item = iterator.next()
                            val child = item as Node
                            child.setParent(null as NodeParent?)
                            child.setRenderable(null as Renderable?)
                        }
                    }
                    // Floating hearts gets directional intensity 130000 plus a point light at
                    // 25000. Every other decoration gets directional 80000 with the point light
                    // switched off.
                    if (decoration == DecorationType.FLOATING_HEARTS) {
                        val directionalLight = overlay.directionalLight
                        directionalLight?.intensity = 130000.0f
                        val pointLight = overlay.pointLight
                        pointLight?.intensity = 25000.0f
                    } else {
                        val directionalLight = overlay.directionalLight
                        directionalLight?.intensity = 80000.0f
                        val pointLight = overlay.pointLight
                        pointLight?.intensity = 0.0f
                    }
                    // decoration must be non-null whenever a QR node exists.
                    val modelUri = decoration!!.modelUri
                    val activity = overlay.activity
                    val position = decoration.position
                    val scale = decoration.scale
                    node = Node()
                    // The model is built asynchronously from modelUri and mapped with thenApply,
                    // and the result is then handed to the ModelPlacer holding the new node and
                    // the QR node. A failure at any stage goes to ArExceptionHandler.
                    val placer = ModelPlacer(node, qrNode as TransformableNode, position, modelUri, scale, decoration.extras)
                    val future = ModelRenderable.builder()
                        .setSource(activity, modelUri)
                        .setIsFilamentGltf(true)
                        .setAsyncLoadEnabled(true)
                        .build()
                    val configurer = DialogConfigurer(20)
                    val mappedFuture = future.thenApply(com.google.android.material.color.utilities.o_2(configurer))
                    val callbackDispatcher = ActionCallbackDispatcher(placer, 15)
                    mappedFuture.thenAccept(com.google.ar.sceneform.d_2(callbackDispatcher, 5))
                        .exceptionally(ArExceptionHandler(activity, 0))
                }
                // Runs whether or not a model was loaded. The QR node is selected, added to the
                // scene and given one peek-touch listener that forwards touches to the
                // transformation system. The old listener is removed first so that each touch is
                // handled once.
                val selectable: BaseTransformableNode? = overlay.qrNode
                if (selectable != null) {
                    overlay.previousNode = node
                    selectable.select()
                    val transformationSystem = this.extra as TransformationSystem?
                    transformationSystem!!.selectNode(selectable)
                    binding.sceneView.scene.addChild(selectable)
                    overlay.peekTouchListener?.let { binding.sceneView.scene.removeOnPeekTouchListener(it) }
                    val peekListener = Scene.OnPeekTouchListener { hitTestResult, motionEvent -> transformationSystem.onTouch(hitTestResult, motionEvent) }
                    overlay.peekTouchListener = peekListener
                    binding.sceneView.scene.addOnPeekTouchListener(peekListener)
                }
                // decoration is dereferenced here even when there was no QR node, so a null
                // payload always throws by this point. Preview clips are loaded only for ordinals
                // 4, 5, 8 and 11.
                val ordinal = decoration!!.ordinal
                when (ordinal) {
                    4 -> overlay.loadPreview(R.raw.love_from_japan_1, 2.3f, 0.38f)
                    5 -> overlay.loadPreview(R.raw.glam_hearts, 2.1f)
                    8 -> overlay.loadPreview(R.raw.glam_crown)
                    11 -> overlay.loadPreview(R.raw.anime_heart, 3.75f)
                }
            }
            else -> {
                // The delivery of an HTTP call's result to its callback (kinds above 28) belongs to
                // a Retrofit call adapter, which is not part of this build.
                throw UnsupportedOperationException("Retrofit call delivery is not in this build")
            }
        }
    }
}
