/*
 * Receives a uCrop result, applies the image view's colour matrices to the cropped bitmap and
 * saves it to the external ".Temp" files directory. When compress is set, it passes the saved file
 * through a_2.f, then reports the final path to a ProgressListener. The delegated aliases read and
 * write the same four backing fields, so setting isJpeg also sets compress. imageViewRef must hold
 * a CustomImageView and resultListener a ProgressListener before either callback runs, because
 * both are cast with as, which throws on any other type. The ConnectionSpec constructor,
 * cipherSuites and tlsVersions reuse those same fields to hold String arrays.
 */
package app.crop

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.net.Uri
import android.support.v4.media.a_2
import app.jalnetec.state.DialogUtils
import app.dialog2.ImageUtils
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import com.yalantis.ucrop.callback.BitmapCropCallback

class CropCompressCallback() : BitmapCropCallback {
    /**
     * Decides whether onBitmapCropped runs the saved file through a_2.f, and is the guard flag
     * checked by cipherSuites and tlsVersions.
     */
    var compress: Boolean = false
    /**
     * Cast to CustomImageView in onBitmapCropped; the ConnectionSpec constructor and cipherSuites
     * store a String array here instead.
     */
    var imageViewRef: Any? = null
    /**
     * Cast to ProgressListener for every crop outcome; the ConnectionSpec constructor and
     * tlsVersions store a String array here instead.
     */
    var resultListener: Any? = null
    /**
     * When true, the view reloads its sourceUri after the crop result has been reported.
     */
    var resetAfter: Boolean = false

    // The names CustomImageView.cropAndSave sets them by.
    var view: Any? by this::imageViewRef
    var isJpeg: Boolean by this::compress
    var callback: Any? by this::resultListener
    var callbackFlag: Boolean by this::resetAfter

    /**
     * Leaves the view and listener null and resetAfter false.
     */
    constructor(compress: Boolean) : this() {
        this.compress = compress
    }


    /**
     * Copies isTls into compress and the Java names of the spec's cipher suites and TLS versions
     * into the two Any fields; a null list leaves its field null.
     */
    constructor(spec: okhttp3.ConnectionSpec) : this() {
        this.compress = spec.isTls
        this.imageViewRef = spec.cipherSuites?.map { it.javaName }?.toTypedArray()
        this.resultListener = spec.tlsVersions?.map { it.javaName }?.toTypedArray()
        this.resetAfter = spec.supportsTlsExtensions
    }

    /**
     * Throws IllegalStateException unless compress is true; an empty argument list stores an empty
     * array.
     */
    fun cipherSuites(vararg cipherSuites: okhttp3.CipherSuite) {
        if (!compress) {
            throw IllegalStateException("no cipher suites for cleartext connections")
        }
        imageViewRef = Array(cipherSuites.size) { i -> cipherSuites[i].javaName }
    }

    /**
     * Uses the same guard as cipherSuites, but also rejects an empty list with
     * IllegalArgumentException before anything is stored.
     */
    fun tlsVersions(vararg tlsVersions: okhttp3.TlsVersion) {
        if (!compress) {
            throw IllegalStateException("no TLS versions for cleartext connections")
        }
        if (tlsVersions.size == 0) {
            throw IllegalArgumentException("At least one TlsVersion is required")
        }
        resultListener = Array(tlsVersions.size) { i -> tlsVersions[i].javaName }
    }

    // ucrop 2.2.0 (the served version) reports no crop offsets.
    override fun onBitmapCropped(
        resultUri: Uri,
        imageWidth: Int,
        imageHeight: Int,
    ) {
        // A null path or a bitmap that fails to load skips this block and reaches the single
        // failure report at the end of the method.
        resultUri.path?.let { uri ->
            DialogUtils.loadBitmap(uri)?.let { bitmap ->
                val imageView = imageViewRef as CustomImageView
                // When both matrices are set, the filter is applied after the base; postConcat
                // changes a copy of the view's baseColourMatrix.
                var finalMatrix: ColorMatrix? = imageView.baseColourMatrix?.let { ColorMatrix(it) }
                // With no base matrix, finalMatrix falls back to filterMatrix alone, which may
                // also be null.
                finalMatrix?.let {
                    imageView.filterMatrix?.let { f -> it.postConcat(f) }
                    it
                } ?: run {
                    finalMatrix = imageView.filterMatrix
                }
                var path: Uri? = null
                // With a matrix, a mutable RGB_565 copy is filtered and saved; without one, the
                // loaded bitmap is saved unchanged. Both are saved as "temp" in the same
                // directory.
                finalMatrix?.let { cm ->
                    val dstBitmap124 = bitmap.copy(Bitmap.Config.RGB_565, true)
                    val canvas = Canvas(dstBitmap124)
                    val paint = Paint().apply { colorFilter = ColorMatrixColorFilter(cm) }
                    canvas.drawBitmap(dstBitmap124, 0f, 0f, paint)
                    path = ImageUtils.saveBitmap(
                        dstBitmap124, imageView.context.getExternalFilesDir(".Temp")!!, "temp"
                    )
                } ?: run {
                    path = ImageUtils.saveBitmap(
                        bitmap, imageView.context.getExternalFilesDir(".Temp")!!, "temp"
                    )
                }

                // a_2.f receives the saved path, 60, the same directory and 800, 800, and its
                // result replaces the path.
                val finalPath = if (compress) {
                    a_2.f(
                        path!!.path, 60, imageView.context.getExternalFilesDir(".Temp")!!, 800, 800
                    )
                } else {
                    path!!.path
                }

                // A file that could not be saved or compressed is reported as a failure.
                if (finalPath != null) {
                    (resultListener as ProgressListener).onSuccess(finalPath)
                } else {
                    (resultListener as ProgressListener).onFailure("An error occured.")
                }

                // The reload runs after the listener is notified, whether that notification was a
                // success or a failure.
                if (resetAfter) {
                    imageView.sourceUri?.let { imageView.loadImage(it, false) }
                }
                // Returning here keeps the trailing failure report from firing after a crop that
                // was already handled.
                return
            }
        }

        (resultListener as ProgressListener).onFailure("An error occured." )
    }

    /**
     * The reported text is the throwable's toString, which includes its class name.
     */
    override fun onCropFailure(t: Throwable) {
        (resultListener as ProgressListener).onFailure(t.toString())
    }
}
