/*
 * A Runnable that carries two untyped payloads and an integer kind, and on run casts the payloads
 * to the types that kind expects before doing one UI or lifecycle step. Some kinds chain into
 * others: kind 8 launches a finishing coroutine and posts kind 9 to the main looper, and kind 9
 * opens the scanner screen with the model. Kind 10 polls a GIF from a worker thread and then posts
 * JalneTecTask to the UI thread. Kind 11 resizes an AR view from the model's text size, and kind
 * 13 refreshes the printer status views.
 */
package app.ar.tools

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.graphics.YuvImage
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.selvatia.ArDataFinishCoroutine
import app.selvatia.RalneLioRenderer
import app.selvatia.JalneTecTask
import app.camera2.ArSettings
import app.print.BaseScreenActivity
import app.printer.PrinterStatus
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.JalneTecDataModel
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArDataDownloaderActivity
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity
import com.google.ar.sceneform.rendering.ViewRenderable
import com.google.zxing.ResultMetadataType
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executor
import com.bumptech.glide.load.resource.gif.GifDrawable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * The payloads are typed Any?, so a first/second pair that does not match its kind fails with
 * ClassCastException only when run() executes, not at construction.
 */
class DispatchTask(val first: Any?, val second: Any?, val kind: Int) : Runnable {

    /**
     * The RalneLioRenderer is not stored; this form always runs kind 11, the model-view resize.
     */
    constructor(renderable: ViewRenderable, d: RalneLioRenderer, jalneTecDataModel: JalneTecDataModel) : this(renderable, jalneTecDataModel, 11)

    /**
     * Run only by kind 11, with a ViewRenderable as first and a JalneTecDataModel as second. For
     * example, a textWidth of 0.4 gives 0.4 × 250 = 100 dp, which becomes 275 px at density 2.75.
     */
    fun resizeModelView() {
        // Modify the size of the modeling view with actual scale information &
        // based on the actual screen resolution
        val view = (first as ViewRenderable).view
        val jalneTecDataModel = second as JalneTecDataModel

        val sizeDp = 250
        // The value is truncated twice, first to whole dp and then to px. A textWidth of 0.41
        // gives 102.5, which becomes 102 dp and then 306 px at density 3.0.
        val widthPx = ((jalneTecDataModel.textWidth * sizeDp).toInt() * Resources.getSystem().displayMetrics.density).toInt()
        val heightPx = ((jalneTecDataModel.textHeight * sizeDp).toInt() * Resources.getSystem().displayMetrics.density).toInt()
        // This replaces any layout params the view already had, so both dimensions always come
        // from the model.
        val llp = LinearLayout.LayoutParams(widthPx, heightPx)
        view.layoutParams = llp
    }

    override fun run() {

        when (kind) {
            // CameraX's own steps (session configs, camera state, use-case attach state, torch
            // and zoom): their state is internal to CameraX.
            0, 2, 3, 4, 5 -> throw UnsupportedOperationException("CameraX camera steps are internal to CameraX")
            // Kind 1 releases both objects. Neither may be used for rendering afterwards.
            1 -> {
                (first as Surface).release()
                (second as SurfaceTexture).release()
            }

            6 -> {
                // If no filter callback is set, the bitmap is dropped without notice.
                val callback = (first as ArSettings).filterCallback
                callback?.applyFilteredImage(second as Bitmap)
            }

            7 -> {
                // Binds the AR camera's use cases through CameraX's internal config builders.
                throw UnsupportedOperationException("CameraX's internal use-case config builders are not reachable")
            }

            12 -> {
                // The barcode scanner's result hand-over to its capture manager is internal to
                // the scanner library.
                throw UnsupportedOperationException("the barcode capture manager is internal to the scanner library")
            }
            10 -> {

                // waits until the animation stops, unless the scanner was paused first
                var activity: ArScannerActivity
                var animation: GifDrawable
                do {
                    // Sleeps before each check, so this blocks its thread for at least 200 ms and
                    // then polls every 200 ms. A paused activity stops the animation and
                    // JalneTecTask is never posted.
                    Thread.sleep(200)
                    activity = first as ArScannerActivity
                    animation = second as GifDrawable

                    if (activity.isPaused) {
                        animation.stop()
                        return
                    }
                } while (animation.isRunning)

                // runOnUiThread queues the task on the UI thread, or runs it at once when the
                // caller is already on that thread.
                activity.runOnUiThread(JalneTecTask(activity, 3))

            }

            9 -> {

                val activity = first as ArDataDownloaderActivity
                // The uid and the model travel to ArScannerActivity as the "arDataUid" and
                // "jalneTecData" extras. The scanner reads them under these keys.
                val uid = activity.uid
                val jalneTecDataModel = second as JalneTecDataModel

                val intent = Intent(activity, ArScannerActivity::class.java)

                intent.putExtra("jalneTecData", jalneTecDataModel)
                intent.putExtra("arDataUid", uid)

                // The downloader is not finished here, so it stays on the back stack beneath the
                // scanner.
                activity.startActivity(intent)

            }

            8 -> {

                // first is a Ref.ObjectRef, and its element is read only now. A model assigned
                // after this task was posted is therefore still seen.
                val jalneTecDataModel = (first as Ref.ObjectRef<*>).element as JalneTecDataModel?
                val uJalneTecActivity = second as ArDataDownloaderActivity

                if (jalneTecDataModel != null) {

                    // Once the download is cancelled, neither the finishing coroutine nor the
                    // navigation happens.
                    if (!uJalneTecActivity.isCancelled) {

                        // ArDataFinishCoroutine runs on a Main-dispatcher scope and is not
                        // awaited. The delayed navigation below is scheduled independently of it.
                        @Suppress("UNCHECKED_CAST")
                        app.coroutines.CoroutineLauncher.launch(
                            app.coroutines.CoroutineLauncher.createScope(
                                Dispatchers.Main),
                            null,
                            ArDataFinishCoroutine(uJalneTecActivity, null) as suspend CoroutineScope.() -> Unit,
                            3,
                        )

                        // Kind 9 runs 150 ms later on the main looper, where startActivity is
                        // called.
                        Handler(Looper.getMainLooper()).postDelayed(
                            DispatchTask(
                                uJalneTecActivity,
                                jalneTecDataModel,
                                9
                            ),
                            150
                        )
                    }
                } else {
                    // A null model reports error 1209; showError ignores it once the download was cancelled.
                    uJalneTecActivity.showError(1209)
                }

            }
            // Reached through the secondary constructor, which always builds kind 11.
            11 -> { resizeModelView() }
            13 -> {

                val activity = first as BaseScreenActivity

                // Each view is looked up as nullable because a screen layout may lack it. Every
                // later use is guarded.
                val batteryView = activity.findViewById<View>(R.id.battery_view) as TextView?
                val modelView = activity.findViewById<View>(R.id.printer_model) as TextView?
                val infoView = activity.findViewById<View>(R.id.print_cnt_view) as TextView?
                val infoIcon = activity.findViewById<View>(R.id.print_cnt_icon) as ImageView?
                val battery = activity.findViewById<View>(R.id.battery_icon) as ImageView?

                if (batteryView != null) {
                    // The battery text view is hidden before either branch runs.
                    batteryView.visibility = View.GONE
                }

                // A null status means no printer data is available. That branch shows the waiting
                // notice and hides the indicators.
                val p = second as PrinterStatus?

                if (p != null) {

                    // The model name is written only when device info exists. Otherwise modelView
                    // keeps its previous text.
                    if (android.support.v4.media.a_2.q().deviceInfo != null) {

                        modelView?.let {
                            val bleData = android.support.v4.media.a_2.q().deviceInfo
                            // The "(ANDROID)" marker is stripped, so "Name(ANDROID)" is shown as
                            // "Name". A missing name gives empty text.
                            val text = (bleData?.first as String?)?.let { name ->
                                name.replace("(ANDROID)", "")
                            } ?: ""
                            it.text = text
                        }
                    }

                    // The indicators are updated before being made visible, so they never show
                    // stale values.
                    activity.updateProgressIndicator(batteryView, battery, p.extraBits, p.flagged, false)
                    BaseScreenActivity.updateLevelIndicator(p.mode, infoView, infoIcon, false)

                    // This restores the views that the null-status branch hid.
                    battery?.let {
                        it.visibility = View.VISIBLE
                    }
                    infoView?.let {
                        it.visibility = View.VISIBLE
                    }
                    infoIcon?.let {
                        it.visibility = View.VISIBLE
                    }

                } else {

                    modelView?.let {
                        // The waiting notice takes the place of the model name until a status
                        // arrives.
                        it.text = activity.getString(R.string.wait_important_notice)
                    }
                    battery?.let {
                        it.visibility = View.GONE
                    }
                    infoView?.let {
                        it.visibility = View.GONE
                    }
                    infoIcon?.let {
                        it.visibility = View.GONE
                    }

                }
            }
            // CameraX's observable state hand-offs and executors: internal to CameraX.
            else -> throw UnsupportedOperationException("CameraX observables are internal to CameraX")
        }

    }
}
