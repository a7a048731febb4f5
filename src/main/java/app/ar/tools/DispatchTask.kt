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

/**
 * first and second are cast to the types each kind expects; a mismatch throws ClassCastException
 * when run, not at construction. Unlisted kinds fall to the last branch.
 */
class DispatchTask(val first: Any?, val second: Any?, val kind: Int) : Runnable {

    /**
     * The RalneLioRenderer is not stored; this form always runs kind 11, the model-view resize.
     */
    constructor(renderable: ViewRenderable, d: RalneLioRenderer, jalneTecDataModel: JalneTecDataModel) : this(renderable, jalneTecDataModel, 11)

    fun resizeModelView() {
        // Modify the size of the modeling view with actual scale information &
        // based on the actual screen resolution
        val view = (first as ViewRenderable).view
        val jalneTecDataModel = second as JalneTecDataModel

        val sizeDp = 250
        // The dp product is truncated to Int before density scaling: textWidth 0.51 gives 127 dp,
        // and at density 3.0 that is 381 px, not 382.5.
        val widthPx = ((jalneTecDataModel.textWidth * sizeDp).toInt() * Resources.getSystem().displayMetrics.density).toInt()
        val heightPx = ((jalneTecDataModel.textHeight * sizeDp).toInt() * Resources.getSystem().displayMetrics.density).toInt()
        val llp = LinearLayout.LayoutParams(widthPx, heightPx)
        view.layoutParams = llp
    }

    override fun run() {

        when (kind) {
            0 -> {
                (first as B.z0).a(second as B.D0_2)
            }
            1 -> {
                (first as Surface).release()
                (second as SurfaceTexture).release()
            }
            2 -> {
                val camera = first as s.v_2
                val state = camera.w_3
                val completer = second as androidx.concurrent.futures.k_2
                // A missing state completes the future with false instead of querying a_3.
                if (state == null) {
                    completer.a(false)
                } else {
                    completer.a(camera.a_3.v(s.v_2.w(state)))
                }
            }
            3 -> {
                val camera = first as s.v_2
                val id = second as String
                camera.t("Use case $id INACTIVE", null)
                @Suppress("UNCHECKED_CAST")
                val attachInfos = camera.a_3.c as LinkedHashMap<String, B.L0_2>
                // An entry is dropped only when e is false; otherwise it stays with f cleared. K()
                // runs whether or not the id was present.
                if (attachInfos.containsKey(id)) {
                    val info = attachInfos[id]!!
                    info.f = false
                    if (!info.e) {
                        attachInfos.remove(id)
                    }
                }
                camera.K()
            }
            4 -> {
                val key = second as app.ar.tools.H_2
                @Suppress("UNCHECKED_CAST")
                ((first as s.j_2).b.b as HashSet<Any?>).remove(key)
            }

            5 -> {
                (first as app.ar.tools.Y_2).c(second as androidx.concurrent.futures.k_2)
            }

            6 -> {
                val callback = (first as ArSettings).filterCallback
                callback?.applyFilteredImage(second as Bitmap)
            }

            7 -> {
                // Camera
                val settings = first as ArSettings
                val provider = (second as E.b_2).get() as androidx.camera.lifecycle.c_2?
                settings.cameraProvider = provider
                val hasBack = provider?.f(z.o_2.c) ?: false
                val lensFacing: Int
                // Lens 1 needs a back camera and isFrontCamera false; lens 0 needs a front camera
                // and isFrontCamera true. Any other combination throws, including when no back
                // camera exists, isFrontCamera is false and a front camera is present.
                if (hasBack && !settings.capabilities.isFrontCamera) {
                    lensFacing = 1
                } else {
                    val hasFront = settings.cameraProvider?.f(z.o_2.b) ?: false
                    if (!hasFront || !settings.capabilities.isFrontCamera) {
                        throw IllegalStateException("Back and front camera are unavailable")
                    }
                    lensFacing = 0
                }
                settings.lensFacing = lensFacing
                // This fixed target is applied to capture and analysis only, not to the preview.
                val targetResolution = Size(720, 1280)
                val view = settings.view
                // Falls back to rotation 0 when the view is null or not attached to a display.
                val rotation = view?.display?.rotation ?: 0
                val cameraProvider = settings.cameraProvider
                    ?: throw IllegalStateException("Camera initialization failed.")

                val selectorSet = LinkedHashSet<B.d0_2>()
                val facing = settings.lensFacing
                D.i.h(facing != -1, "The specified lens facing is invalid.")
                selectorSet.add(B.d0_2(facing))
                val selector = z.o_2(selectorSet)

                // preview
                val previewBuilder = N.d_2(6)
                previewBuilder.h(1)
                val targetRotation = B.Z_2.d0
                previewBuilder.b.v(targetRotation, rotation)
                previewBuilder.b.v(B.Z_2.e0, rotation)
                val preview = previewBuilder.d()

                val captureBuilder = N.d_2(5)
                captureBuilder.b.v(B.X_2.b, 1)
                val targetResolutionOption = B.Z_2.g0
                captureBuilder.b.v(targetResolutionOption, targetResolution)
                captureBuilder.b.v(targetRotation, rotation)
                captureBuilder.b.v(B.X_2.c, 0)
                settings.useCaseGroup = captureBuilder.c()

                // analysis
                val analysisBuilder = N.d_2(4)
                analysisBuilder.b.v(targetResolutionOption, targetResolution)
                analysisBuilder.b.v(targetRotation, rotation)
                analysisBuilder.b.v(B.W_2.e, 2)
                val analysisConfig = B.W_2(B.n0_2.l(analysisBuilder.b))
                B.Z_2.r(analysisConfig)
                val analysis = app.settings.B_2(analysisConfig)
                val executor = settings.executor.value as Executor
                val callback = settings.executorCallback
                // The analyzer and its executor are replaced under both locks; m() runs only on
                // the first assignment, while q is still null.
                synchronized(analysis.p) {
                    val analyzerHolder = analysis.o
                    val wrapped = com.google.firebase.inappmessaging.internal.p_2(callback, 25)
                    synchronized(analyzerHolder.r) {
                        analyzerHolder.a = wrapped
                        analyzerHolder.g = executor
                    }
                    if (analysis.q == null) {
                        analysis.m()
                    }
                    analysis.q = callback
                }

                cameraProvider.g()

                // Any exception here is swallowed, including the null assertions on activityRef
                // and view; if binding throws, the preview never gets its surface provider.
                try {
                    val owner = settings.activityRef!!.get()!!
                    cameraProvider.c(owner as h.m_2, selector, preview, settings.useCaseGroup, analysis)
                    val previewView = settings.view!!
                    preview.C(previewView.surfaceProvider)
                } catch (e1: Exception) {
                    // binding failures are ignored
                }
            }

            12 -> {

                val manager = (first as q0.i).b as u3.j_2
                val saveImage = manager.d
                val result = second as u3.a_2
                val activity = manager.a

                var barcodeImagePath: String? = null

                if (saveImage) {

                    val sourceData = result.b
                    val rawImage = sourceData.a
                    val width = rawImage.b
                    val height = rawImage.d
                    val rect = Rect(0, 0, width, height)
                    val yuv = YuvImage(rawImage.c, sourceData.b, width, height, null)
                    val outputStream = ByteArrayOutputStream()

                    // yuv compression to jpeg format 90 quality
                    yuv.compressToJpeg(rect, 90, outputStream)
                    val jpegBytes = outputStream.toByteArray()
                    val options = BitmapFactory.Options()
                    // Halves each side, so a 1280x720 frame decodes to 640x360 before any
                    // rotation.
                    options.inSampleSize = 2
                    var bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.size, options)
                    val rotation = sourceData.c
                    // Zero rotation keeps the decoded bitmap; otherwise a rotated copy replaces
                    // it.
                    if (rotation != 0) {
                        val matrix = Matrix()
                        matrix.postRotate(rotation.toFloat())
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
                    }
                    // On IOException barcodeImagePath stays null and SCAN_RESULT_IMAGE_PATH is
                    // left out of the result.
                    try {
                        val tempFile = File.createTempFile("barcodeimage", ".jpg", activity.cacheDir)
                        val fos = FileOutputStream(tempFile)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.close()
                        barcodeImagePath = tempFile.absolutePath
                    } catch (e: IOException) {
                        Log.w("j", "Unable to create temporary file and store bitmap! $e")
                    }

                }

                val intent = Intent("com.google.zxing.client.android.SCAN")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)

                intent.putExtra("SCAN_RESULT", result.a.text)
                val rawResult = result.a
                intent.putExtra("SCAN_RESULT_FORMAT", rawResult.barcodeFormat.toString())

                val rawBytes = rawResult.rawBytes
                // Null and empty raw bytes are treated alike: the extra is omitted.
                val intentsLength = rawBytes?.size ?: 0

                if (intentsLength > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes)
                }

                val metadata = rawResult.resultMetadata
                if (metadata != null) {

                    if (metadata.containsKey(ResultMetadataType.UPC_EAN_EXTENSION)) {
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", metadata[ResultMetadataType.UPC_EAN_EXTENSION]!!.toString())
                    }

                    // Orientation may be any Number and is narrowed to Int.
                    val orientation = metadata[ResultMetadataType.ORIENTATION] as Number?
                    if (orientation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.toInt())
                    }

                    val ecLevel = metadata[ResultMetadataType.ERROR_CORRECTION_LEVEL] as String?
                    if (ecLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecLevel)
                    }

                    @Suppress("UNCHECKED_CAST")
                    val byteSegments = metadata[ResultMetadataType.BYTE_SEGMENTS] as Iterable<ByteArray?>?
                    if (byteSegments != null) {

                        // Segments are keyed 0, 1, 2 in iteration order; null entries still take a
                        // number.
                        var i = 0

                        for (byteSegment in byteSegments) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_$i", byteSegment)
                            i++
                        }

                    }
                }

                if (barcodeImagePath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", barcodeImagePath)
                }

                activity.setResult(Activity.RESULT_OK, intent)
                manager.a()

            }
            10 -> {

                // waits until the animation stops, unless the scanner was paused first
                var activity: ArScannerActivity
                var animation: C1.d_2
                do {
                    // Sleeps before each check, so this blocks its thread for at least 200 ms and
                    // then polls every 200 ms. A paused activity stops the animation and
                    // JalneTecTask is never posted.
                    Thread.sleep(200)
                    activity = first as ArScannerActivity
                    animation = second as C1.d_2

                    if (activity.isPaused) {
                        animation.stop()
                        return
                    }
                } while (animation.b)

                activity.runOnUiThread(JalneTecTask(activity, 3))

            }

            9 -> {

                val activity = first as ArDataDownloaderActivity
                val uid = activity.uid
                val jalneTecDataModel = second as JalneTecDataModel

                val intent = Intent(activity, ArScannerActivity::class.java)

                intent.putExtra("jalneTecData", jalneTecDataModel)
                intent.putExtra("arDataUid", uid)

                activity.startActivity(intent)

            }

            8 -> {

                val jalneTecDataModel = (first as kotlin.jvm.internal.r_2).a as JalneTecDataModel?
                val uJalneTecActivity = second as ArDataDownloaderActivity

                if (jalneTecDataModel != null) {

                    // A cancelled download does nothing here: no coroutine and no navigation.
                    if (!uJalneTecActivity.isCancelled) {

                        f5.w_2.k(
                            f5.w_2.a(
                                k5.m_2.a),
                            null,
                            ArDataFinishCoroutine(uJalneTecActivity, null),
                            3,
                        )

                        // Navigation to the scanner runs 150 ms later on the main thread through
                        // kind 9, after the coroutine has been launched.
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
                    // A null model reports error 1209 whether or not the download was cancelled.
                    uJalneTecActivity.handleError(1209)
                }

            }
            11 -> { resizeModelView() }
            13 -> {

                val activity = first as BaseScreenActivity

                val batteryView = activity.findViewById<View>(R.id.battery_view) as TextView?
                val modelView = activity.findViewById<View>(R.id.printer_model) as TextView?
                val infoView = activity.findViewById<View>(R.id.print_cnt_view) as TextView?
                val infoIcon = activity.findViewById<View>(R.id.print_cnt_icon) as ImageView?
                val battery = activity.findViewById<View>(R.id.battery_icon) as ImageView?

                if (batteryView != null) {
                    // Hidden in both branches; with a status it is still passed to
                    // updateProgressIndicator.
                    batteryView.visibility = View.GONE
                }

                val p = second as PrinterStatus?

                if (p != null) {

                    if (android.support.v4.media.a_2.q().g != null) {

                        modelView?.let {
                            val bleData = android.support.v4.media.a_2.q().g
                            // The "(ANDROID)" marker is stripped; a null name shows as empty text.
                            val text = (bleData?.a as String?)?.let { name ->
                                name.replace("(ANDROID)", "")
                            } ?: ""
                            it.text = text
                        }
                    }

                    activity.updateProgressIndicator(batteryView, battery, p.extraBits, p.paperEmpty, false)
                    BaseScreenActivity.updateLevelIndicator(p.mode, infoView, infoIcon, false)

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

                    // With no printer status the indicators are hidden and the model view shows
                    // the wait notice.
                    modelView?.let {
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
            14 -> {
                val observer = first as E1.r_2
                val observable = second as B.a0_2
                observable.b(observer)
            }

            15 -> {

                val p = first as z.a0_2
                p.a()

                // second is optional; first is required and its a() runs first.
                val p2 = second as z.a0_2?
                p2?.let {
                    it.a()
                }
            }

            16 -> {

                val observer = first as app.settings.T_2
                val observable = second as B.a0_2
                observable.b(observer)

            }

            else -> {
                (first as app.settings.W_2).m(second as z.h0_2)
            }

        }

    }
}
