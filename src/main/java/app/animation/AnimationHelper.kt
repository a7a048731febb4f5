package app.animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import app.ar.editors.TextEditorCallbacks
import app.print.BaseScreenActivity
import app.ar.lighting.LightEstimationConfig
import com.google.ar.sceneform.ArSceneView
import java.io.File

/**
 * Small shared helpers: the fade text animation, deferred screen actions, seek bar defaults and
 * a few conversions.
 */
object AnimationHelper {
    private val main = Handler(Looper.getMainLooper())

    /** The running fade animation, so a screen can cancel it. */
    @JvmField
    var currentAnimator: Animator? = null

    /**
     * Runs [onStart], then fades [view] in over 1.5 s, repeating while [loop] is set.
     */
    @JvmStatic
    internal fun animateFade(onStart: () -> Any?, view: View, callback: TextEditorCallbacks?, loop: Boolean) {
        onStart()
        val animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)
        animator.duration = 1500L
        if (loop) animator.repeatCount = ValueAnimator.INFINITE
        currentAnimator = animator
        animator.start()
    }

    @JvmStatic
    internal fun runTextAnimation(onStart: () -> Any?, view: View, callback: TextEditorCallbacks?, loop: Boolean) =
        animateFade(onStart, view, callback, loop)

    @JvmStatic
    internal fun startAnimationWithCallback(onStart: () -> Any?, view: View, callback: TextEditorCallbacks?, loop: Boolean) =
        animateFade(onStart, view, callback, loop)

    @JvmStatic
    internal fun animateDeferred(onStart: () -> Any?, view: View, callback: TextEditorCallbacks?, loop: Boolean) =
        animateFade(onStart, view, callback, loop)

    // ---- Screen actions run on the main thread after the current event ----

    private fun post(action: () -> Any?) {
        main.post { action() }
    }

    @JvmStatic
    fun startAnimation(context: Context, action: () -> Any?) = post(action)

    @JvmStatic
    fun requestAccess(context: Context, action: () -> Any?) = post(action)

    @JvmStatic
    fun launchAction(context: Context, action: () -> Any?) = post(action)

    @JvmStatic
    fun runDeferred(context: Context, action: () -> Any?) = post(action)

    @JvmStatic
    fun start(context: Context, action: () -> Any?) = post(action)

    @JvmStatic
    fun runTask(context: Context, action: () -> Any?) = post(action)

    @JvmStatic
    fun animate(context: Context, action: () -> Any?) = post(action)

    @JvmStatic
    fun startWithTransition(context: Context, action: () -> Any?) = post(action)

    @JvmStatic
    fun onPermissionGranted(context: Context, action: () -> Any?) = post(action)

    /** A refused permission: the screen explains that it is needed. */
    @JvmStatic
    fun onPermissionDenied(activity: Activity) {
        (activity as? BaseScreenActivity)?.showPermissionDeniedDialog { Unit }
    }

    // ---- Seek bar listener defaults: nothing to do ----

    @JvmStatic
    fun onSeekStart(bar: Any?) = Unit

    @JvmStatic
    fun onSeekEnd(bar: Any?) = Unit

    @JvmStatic
    fun startTracking(bar: Any?) = Unit

    @JvmStatic
    fun stopTracking(bar: Any?) = Unit

    @JvmStatic
    fun onStartTracking(bar: Any?) = Unit

    @JvmStatic
    fun onStopTracking(bar: Any?) = Unit

    // ---- Conversions ----

    /** [dp] density-independent pixels in pixels. */
    @JvmStatic
    fun toPixelSize(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun toPixelSize(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun compareValues(a: Int, b: Int): Int = a.compareTo(b)

    /** The file of a file: Uri. */
    @JvmStatic
    fun fileFromUri(uri: Uri): File {
        require(uri.scheme == "file") { "Uri lacks 'file' scheme: $uri" }
        return File(requireNotNull(uri.path) { "Uri path is null: $uri" })
    }

    /** Sets how the AR scene estimates the real light. */
    @JvmStatic
    fun configureSceneView(sceneView: ArSceneView, config: LightEstimationConfig) {
        sceneView.lightEstimationConfig = config
    }
}
