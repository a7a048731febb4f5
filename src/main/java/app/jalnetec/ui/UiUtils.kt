/*
 * Collects shared UI helpers: coroutine bridges between Play services Tasks, Deferreds and
 * ListenableFutures, window layout flags, a full-screen text dialog, a keyframe pulse animation,
 * runtime permission checks, Cursor column lookup, view lookup and a pixel copy of a SceneView.
 * The companion object holds process-wide mutable state that its methods share: a lazily built
 * main-thread Handler, the last text submitted in the dialog, and the two pulse animators, which
 * each playPulseAnimation call replaces. Both permission helpers funnel into requestPermission,
 * which hands the grant state to CameraPermissionPrompt. Most members are @JvmStatic or @JvmField,
 * so Java callers reach them without going through Companion.
 */
package app.jalnetec.ui

import com.elsadex.instaxsquarelink.R
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import androidx.viewbinding.ViewBindings
import app.settings.AppHelper
import java.util.Date
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.emoji2.text.EmojiCompat
import androidx.core.content.ContextCompat
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.core.view.WindowCompat
import anim.PulseEndListener
import anim.PulseScaleListener
import anim.PulseStartListener
import app.ar.editors.TextEditorCallbacks
import app.selvatia.CameraPermissionPrompt
import app.selvatia.PixelCopyCallback
import app.jalnetec.state.EmojiInitCallback
import app.bridge.DeviceContextHelper
import app.fonts.EmojiFontQuery
import binding.ActivityBinding
import com.google.android.gms.tasks.Task
import com.google.ar.sceneform.SceneView
import com.google.common.util.concurrent.ListenableFuture
import dispatch.EventDispatcher
import events.DispatchEvent
import handlers.MainThreadHandlers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.Collections
import java.util.concurrent.Executor
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.properties.ReadOnlyProperty
import kotlin.coroutines.resumeWithException

/**
 * Suspends until the Task finishes and returns its result, rethrowing its exception or raising
 * CancellationException when it was cancelled. A task that is already complete is answered at
 * once, with no listener registered.
 */
suspend fun <T> Task<T>.awaitTask(): T {
    if (isComplete) {
        val error = exception
        if (error != null) throw error
        // The exception is checked before isCanceled, so a failed task reports its own error
        // rather than a cancellation.
        if (isCanceled) throw CancellationException("Task $this was cancelled normally.")
        return result
    }
    // The listener runs on a direct executor, on whichever thread completes the Task, so resuming
    // adds no thread hop; the coroutine's own dispatcher then decides where it continues.
    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(Executor { it.run() }) { completed ->
            val failure = completed.exception
            if (failure != null) {
                cont.resumeWithException(failure)
            } else if (completed.isCanceled) {
                // Cancelling the continuation makes the caller see a CancellationException,
                // matching the already-complete branch above.
                cont.cancel()
            } else {
                cont.resume(completed.result)
            }
        }
    }
}

/**
 * Completing the Deferred sets the future's value, cancels it, or fails it with the cause. The
 * string returned from the lambda is only a debug label for the adapter. Nothing here links the
 * future back to the Deferred, so cancelling the future leaves the Deferred running.
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> Deferred<T>.asListenableFuture(): ListenableFuture<T> =
    CallbackToFutureAdapter.getFuture { completer ->
        invokeOnCompletion { cause ->
            when (cause) {
                // A null cause means the Deferred finished normally, so getCompleted has a value
                // to return; getCompleted is the experimental API that the opt-in above is for.
                null -> completer.set(getCompleted())
                is CancellationException -> completer.setCancelled()
                else -> completer.setException(cause)
            }
        }
        "Deferred.asListenableFuture"
    }

const val PULSE_DURATION = 1500L               // duration of each pulse animator

/**
 * On API 30 and above, on = true makes the window fit inside the system bars and false lets it
 * draw edge to edge. Older versions get the same effect from layout flags instead.
 */
fun Window.applyLightStatusBar(on: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        WindowCompat.setDecorFitsSystemWindows(this, on)
    else {                                  // ≤ Android 10  → legacy layout flags
        val decor = decorView
        val flags = decor.systemUiVisibility
        val layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // Only the three layout bits change and every other visibility bit is kept. For example,
        // flags 0 with on = false become STABLE|HIDE_NAVIGATION|FULLSCREEN, and on = true clears
        // just those three.
        decor.systemUiVisibility = if (on)
            flags and layoutFlags.inv()
        else
            flags or layoutFlags
    }
}

/**
 * Subclasses supply onEvent. Every helper lives in the companion object, so none of them needs an
 * instance.
 */
abstract class UiUtils : EventDispatcher {

    abstract fun onEvent(event: DispatchEvent)

    companion object {

        /**
         * Single [Handler] bound to the main Looper.
         */
        @Volatile
        @JvmField
        var mainHandler: Handler? = null

        /**
         * Provides global access to the main thread [Handler].
         *
         * @return The shared [Handler] associated with the main Looper.
         */
        @JvmStatic
        fun getMainHandler(): Handler {
            // Fast path without a lock; @Volatile makes a handler stored by another thread visible
            // here.
            mainHandler?.let { return it }
            // Double-checked locking on the class object, so concurrent first calls create a
            // single handler.
            synchronized(UiUtils::class.java) {
                if (mainHandler == null) {
                    mainHandler = MainThreadHandlers.create(Looper.getMainLooper())
                }
            }
            return mainHandler!!
        }

        @JvmStatic
        fun showTextInputDialog(context: Context, initialText: String, onSubmit: (String) -> Unit) {
            val dialog = Dialog(context)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

            // The layout must contain btnClose, etBubbleText and btnDone, because each is looked
            // up and used without a null check.
            dialog.setContentView(R.layout.dialog_text_input)
            dialog.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )

            dialog.findViewById<View>(R.id.btnClose).setOnClickListener {
                // Close, and cancel below, report the "_cancelled_" marker, not a text.
                onSubmit("_cancelled_")
                dialog.dismiss()
            }

            dialog.setCanceledOnTouchOutside(false)
            // Back presses also report the marker. Taps outside the dialog cannot cancel it
            // because of the line above.
            dialog.setOnCancelListener { onSubmit("_cancelled_") }

            val bubbleEdit = dialog.findViewById<EditText>(R.id.etBubbleText)
            bubbleEdit.setText(initialText)

            dialog.findViewById<View>(R.id.btnDone).setOnClickListener {
                // The text is kept in the companion's pendingText, so the last submitted value can
                // still be read after the dialog closes. A null text becomes an empty string.
                pendingText = bubbleEdit.text?.toString().orEmpty()
                onSubmit(pendingText.orEmpty())
                dialog.dismiss()
            }

            // Focusing the field and asking for SOFT_INPUT_STATE_VISIBLE makes the keyboard appear
            // along with the dialog.
            bubbleEdit.requestFocus()
            dialog.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
            )

            dialog.show()
        }

        // Removes the first element equal to item and returns null once the list is empty, so
        // callers can store null to mean no entries. Example: [a] minus a gives null, while [a, b]
        // minus a gives the same instance, now holding [b]. A null list returns null.
        @JvmStatic
        fun removeFromList(item: Any?, currentList: ArrayList<Any?>?): ArrayList<Any?>? {
            currentList?.let { list ->
                list.remove(item)
                if (list.isEmpty()) return null
            }
            return currentList
        }

        // Creates a list when given null and skips items already present by equals. When a list is
        // passed in, that same instance is returned.
        @JvmStatic
        fun addToList(item: Any?, currentList: ArrayList<Any?>?): ArrayList<Any?> {
            val list = currentList ?: arrayListOf()
            if (!list.contains(item)) list.add(item)
            return list
        }

        // Calls onStart first, then builds two animators over the same X and Y keyframe holders
        // and stores them in the companion fields, replacing any earlier pair.
        @JvmStatic
        internal fun playPulseAnimation(
            onStart: () -> Any?,
            view: View,
            callback: TextEditorCallbacks?,
            enable: Boolean
        ) {
            onStart()

            val scaleXHolder = createScaleXHolder()
            val scaleYHolder = createScaleYHolder()

            // The scale is captured before any animator exists, so both PulseScaleListeners
            // receive the view's pre-pulse values.
            val origScaleX = view.scaleX
            val origScaleY = view.scaleY

            scaleXAnimator = ObjectAnimator.ofPropertyValuesHolder(
                view, scaleXHolder, scaleYHolder
            )
            scaleYAnimator = ObjectAnimator.ofPropertyValuesHolder(
                view, scaleXHolder, scaleYHolder
            )

            scaleXAnimator?.apply {
                duration = PULSE_DURATION
                addListener(PulseStartListener())
                addListener(PulseScaleListener(view, origScaleX, origScaleY, 0))
                start()
                callback?.onComplete()
            }
            scaleYAnimator?.apply {
                duration = PULSE_DURATION
                addListener(PulseEndListener(enable, callback))
                addListener(PulseScaleListener(view, origScaleX, origScaleY, 1))
            }
        }


        @JvmField
        var enabled: Boolean = false

        @JvmStatic
        fun requestPermission(action: () -> Unit, activity: Activity, permission: String) {
            // The prompt is handed the action, and then the grant state through its invoke call
            // below.
            val requestPermissionLauncher = CameraPermissionPrompt(action, activity, permission)

            val permissionsArray = arrayOf(permission)
            // Keeps only the permissions not yet granted. Example: if the permission is already
            // granted, this is empty and the prompt gets (true, [permission]).
            val missingPermissions = permissionsArray.filter {
                ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
            }.toTypedArray()
            requestPermissionLauncher(missingPermissions.isEmpty(), permissionsArray)
        }

        // Registers the init callback on the config and creates the shared instance only once.
        @JvmStatic
        fun initEmojiCompat(context: Context) {
            val fontRequest: EmojiFontQuery = EmojiFontQuery(
                "Noto Color Emoji Compat"
            )
            // ActivityBinding is built from the context and the font query, and is used directly
            // as the EmojiCompat.Config.
            val coroutineSafeScope: ActivityBinding = ActivityBinding(context, fontRequest)
            val config: EmojiCompat.Config = coroutineSafeScope
            val callback = EmojiInitCallback()
            config.registerInitCallback(callback)
            EmojiCompat.init(config)
        }

        @JvmField
        var ready = false

        @JvmField
        var pendingText: String? = null

        // Case-insensitive comparison first compares upper-case forms, then the lower-case forms
        // of those, to catch characters whose upper-case forms differ but whose lower-case forms
        // match. Example: 'a' and 'A' both become 'A', so the result is true.
        @JvmStatic
        fun charEquals(first: Char, second: Char, ignoreCase: Boolean): Boolean {
            if (first == second) return true
            if (!ignoreCase) return false

            val upperFirst = Character.toUpperCase(first)
            val upperSecond = Character.toUpperCase(second)
            return upperFirst == upperSecond ||
                    Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond)
        }

        @JvmStatic
        fun createScaleXHolder(): PropertyValuesHolder {
            // Keyframe fractions map to scale: 1 at the start, 1.2 at 25%, 0.9, 1.1, 0.9 at 87.5%,
            // and 1 at the end. With PULSE_DURATION at 1500 ms, the first peak lands at 375 ms.
            val scaleX0 = Keyframe.ofFloat(0f, 1f)
            val scaleX1 = Keyframe.ofFloat(0.25f, 1.2f)
            val scaleX2 = Keyframe.ofFloat(0.5f, 0.9f)
            val scaleX3 = Keyframe.ofFloat(0.75f, 1.1f)
            val scaleX4 = Keyframe.ofFloat(0.875f, 0.9f)
            val scaleX5 = Keyframe.ofFloat(1f, 1f)
            return PropertyValuesHolder.ofKeyframe(
                "scaleX", scaleX0, scaleX1, scaleX2, scaleX3, scaleX4, scaleX5
            )
        }

        @JvmStatic
        fun createScaleYHolder(): PropertyValuesHolder {
            // Runs opposite to X: at 25% X is 1.2 while Y is 0.8, and at 50% the reverse, which
            // squashes and stretches the view. Both holders start and end at 1.
            val scaleY0 = Keyframe.ofFloat(0f, 1f)
            val scaleY1 = Keyframe.ofFloat(0.25f, 0.8f)
            val scaleY2 = Keyframe.ofFloat(0.5f, 1.2f)
            val scaleY3 = Keyframe.ofFloat(0.75f, 0.8f)
            val scaleY4 = Keyframe.ofFloat(0.875f, 1.2f)
            val scaleY5 = Keyframe.ofFloat(1f, 1f)
            return PropertyValuesHolder.ofKeyframe(
                "scaleY", scaleY0, scaleY1, scaleY2, scaleY3, scaleY4, scaleY5
            )
        }

        // Holds the most recent pulse animators, which the next playPulseAnimation call
        // overwrites.
        @JvmField
        var scaleXAnimator: ObjectAnimator? = null

        @JvmField
        var scaleYAnimator: ObjectAnimator? = null

        @JvmStatic
        fun singletonListOf(entry: Any?): List<Any?> {
            // The list cannot be changed, so add or remove throws UnsupportedOperationException. A
            // null entry is allowed.
            return Collections.singletonList(entry)
        }

        // Maps a tag label ("T1".."T13") to its index group
        @JvmStatic
        fun parseTagIndex(label: String?): Int {
            // Upper-casing lets "t11" match "T11" and map to 4. A null or unknown label falls back
            // to 1, the same as "T1".
            return when (label?.uppercase()) {
                "T12", "T11", "T10" -> 4
                "T6",  "T9",  "T8",  "T7" -> 3
                "T3",  "T2",  "T5",  "T4" -> 2
                "T13"                      -> 9
                "T1"                       -> 1
                else                        -> 1
            }
        }

        @JvmStatic
        fun createPreferencesDataStore(name: String): ReadOnlyProperty<Context, DataStore<Preferences>> {
            // Returns a property delegate meant for a top-level val Context.x by … declaration. It
            // has no migrations, and it does its I/O on a new IO scope per call, where the
            // SupervisorJob keeps one failed child from cancelling the rest.
            return preferencesDataStore(name, null, { emptyList() }, CoroutineScope(Dispatchers.IO + SupervisorJob()))
        }

        @JvmStatic
        fun captureSceneView(ctx: Context,
                             sceneView: SceneView,
                             scaled: Boolean,
                             onDone: (Bitmap) -> Unit,
                             onFail: (String) -> Any?) {
            // Если scaled == false  → конечное разрешение
            val width  = if (scaled) sceneView.width / 2 else sceneView.width
            // Halving uses integer division, so 1081×2400 becomes 540×1200 and PixelCopy scales
            // the frame into the smaller bitmap. A view that has not been laid out has zero size,
            // and createBitmap throws for it.
            val height = if (scaled) sceneView.height / 2 else sceneView.height
            val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

            // A dedicated HandlerThread receives the copy result off the main thread. It is passed
            // to PixelCopyCallback together with the bitmap and both callbacks.
            val thread = HandlerThread("PixelCopier").apply { start() }
            PixelCopy.request(
                sceneView,
                bmp,
                PixelCopyCallback(onDone, bmp, onFail, ctx, thread),
                Handler(thread.looper)
            )
        }

        @JvmStatic
        fun checkRadix(radix: Int) {
            // The 2..36 range matches Character's radix limits. Example: 37 throws
            // IllegalArgumentException with the range in its message.
            require(radix in 2..36) { "radix $radix was not in valid range ${IntRange(2, 36)}" }
        }

        @JvmStatic
        fun getColumnIndexOrThrow(cursor: Cursor, name: String): Int {
            val index = getColumnIndex(cursor, name)
            if (index >= 0) return index

            // If listing the columns fails, the failure is only logged, and the missing-column
            // exception below is thrown anyway.
            val columnNames = try {
                cursor.columnNames.contentToString()
            } catch (e: Exception) {
                Log.d("RoomCursorUtil", "Cannot collect column names for debug purposes", e)
                ""
            }
            throw IllegalArgumentException(
                "column '$name' does not exist. Available columns: $columnNames"
            )
        }

        @JvmStatic
        fun getColumnIndex(cursor: Cursor, name: String): Int {
            val index = cursor.getColumnIndex(name)
            if (index >= 0) return index

            // Try quoted name (e.g. "`name`")
            val quoted = cursor.getColumnIndex("`$name`")
            return if (quoted >= 0) quoted else -1
        }

        @JvmStatic
        fun findViewInTree(targetId: Int, root: View?): View? {
            if (root is ViewGroup) {
                for (i in 0 until root.childCount) {
                    val child = root.getChildAt(i)
                    val found = child.findViewById<View>(targetId)
                    if (found != null) return found
                }
            }
            return null
        }

        /** A child view of a bound layout by id; null when the layout lacks it. */
        @JvmStatic
        fun findChildViewById(id: Int, view: View): View? = ViewBindings.findChildViewById(view, id)

        // Same lookup as findChildViewById.
        @JvmStatic
        fun findChildView(id: Int, view: View): View? = ViewBindings.findChildViewById(view, id)

        // Same lookup as findChildViewById.
        @JvmStatic
        fun weldevikCardView(id: Int, view: View): View? = ViewBindings.findChildViewById(view, id)

        /** Set once the permission explanation was shown in this process. */
        @JvmField
        var permissionDialogShown = false

        /** Runs [action] once the app may read the user's photos, asking for it first if needed. */
        @JvmStatic
        fun runWithPermissionCheck(activity: Activity, action: () -> Unit) {
            // From API 33 the platform splits media permissions, so image access asks for
            // READ_MEDIA_IMAGES there and READ_EXTERNAL_STORAGE below it.
            val permission = if (Build.VERSION.SDK_INT >= 33) "android.permission.READ_MEDIA_IMAGES" else "android.permission.READ_EXTERNAL_STORAGE"
            requestPermission(action, activity, permission)
        }

        // Parsing and pattern rules live in AppHelper.
        @JvmStatic
        fun formatDateTime(utcDate: String?, pattern: String): String = AppHelper.formatUtcDate(utcDate, pattern)

        @JvmStatic
        fun formatDate(date: Date): String = AppHelper.formatDate(date)

        /** The file path of a file Uri. */
        @JvmStatic
        fun decodeUri(uri: Uri): String? = uri.path

        // Float halves round up: 2.5 gives 3 and -2.5 gives -2. NaN gives 0.
        @JvmStatic
        fun roundToInt(value: Float): Int = Math.round(value)

        @JvmStatic
        fun getAppContext(context: Context): Context = context.applicationContext

        /**
         * Returns the application context, adjusted to the device id and attribution tag
         * of this context where the platform supports them.
         */
        val Context.deviceIdMatches: Context
            @JvmStatic get() {
                var appContext = applicationContext
                val sdk = Build.VERSION.SDK_INT
                // Device ids exist from API 34. A new context is derived only when this context's
                // id differs from the application's, so matching ids return the plain application
                // context.
                if (sdk >= 34) {
                    val deviceId = DeviceContextHelper.getDeviceId(this)
                    if (deviceId != DeviceContextHelper.getDeviceId(appContext)) {
                        appContext = DeviceContextHelper.createDeviceContext(appContext, deviceId)
                    }
                }
                // Attribution tags exist from API 30. They are applied after the device step, so
                // the result carries both adjustments.
                if (sdk >= 30) {
                    val attributionTag = AttributionContextHelper.getAttributionTag(this)
                    if (attributionTag != AttributionContextHelper.getAttributionTag(appContext)) {
                        appContext = AttributionContextHelper.createAttributionContext(appContext, attributionTag)
                    }
                }
                return appContext
            }
    }
}
