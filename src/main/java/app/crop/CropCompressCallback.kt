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

/**
 * Crop callback that applies the view's colour filters, saves the result under .Temp and reports
 * the path to a ProgressListener. imageViewRef and resultListener are untyped and are cast when a
 * crop completes, so by then they must hold a CustomImageView and a ProgressListener.
 */
class CropCompressCallback() : BitmapCropCallback {
    var compress: Boolean = false
    var imageViewRef: Any? = null
    var resultListener: Any? = null
    var resetAfter: Boolean = false

    constructor(compress: Boolean) : this() {
        this.compress = compress
    }


    /**
     * Copies a, b, c and d into compress, imageViewRef, resultListener and resetAfter, in that
     * order.
     */
    constructor(spec: H3.b_2) : this() {
        this.compress = spec.a
        this.imageViewRef = spec.b
        this.resultListener = spec.c
        this.resetAfter = spec.d
    }

    /**
     * Allowed only when compress is true; otherwise it throws before any field is changed.
     */
    fun cipherSuites(vararg cipherSuites: H3.a_2) {
        if (!compress) {
            throw IllegalStateException("no cipher suites for cleartext connections")
        }
        imageViewRef = Array(cipherSuites.size) { i -> cipherSuites[i].a }
    }

    fun tlsVersions(vararg tlsVersions: H3.l_2) {
        if (!compress) {
            throw IllegalStateException("no TLS versions for cleartext connections")
        }
        // Rejects an empty list. Otherwise resultListener is replaced by an array.
        if (tlsVersions.size == 0) {
            throw IllegalArgumentException("At least one TlsVersion is required")
        }
        resultListener = Array(tlsVersions.size) { i -> tlsVersions[i].a }
    }

    override fun onBitmapCropped(
        resultUri: Uri,
        offsetX: Int,
        offsetY: Int,
        imageWidth: Int,
        imageHeight: Int,
    ) {
        resultUri.path?.let { uri ->
            DialogUtils.loadBitmap(uri)?.let { bitmap ->
                val imageView = imageViewRef as CustomImageView
                // When both matrices are set, the filter is applied after the base; postConcat
                // changes the view's baseColourMatrix itself.
                var finalMatrix: ColorMatrix? = imageView.baseColourMatrix
                finalMatrix?.let {
                    imageView.filterMatrix?.let { f -> it.postConcat(f) }
                    it
                } ?: run {
                    finalMatrix = imageView.filterMatrix
                }
                var path: Uri? = null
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

                // With compress, the saved file is passed through a_2.f with 60, 800, 800;
                // otherwise the saved path is reported as is.
                val finalPath = if (compress) {
                    a_2.f(
                        path!!.path, 60, imageView.context.getExternalFilesDir(".Temp")!!, 800, 800
                    )
                } else {
                    path!!.path
                }

                (resultListener as ProgressListener).onSuccess(finalPath)

                // Reloads only when sourceUri is set.
                if (resetAfter) {
                    imageView.sourceUri?.let { imageView.loadImage(it, false) }
                }
                return
            }
        }

        (resultListener as ProgressListener).onFailure("An error occured." )
    }

    override fun onCropFailure(t: Throwable) {
        (resultListener as ProgressListener).onFailure(t.toString())
    }
}
