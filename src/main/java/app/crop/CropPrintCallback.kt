/*
 * Turns a uCrop result into the images handed to a PrintRequest callback. The cropped bitmap is
 * flattened onto white and saved, and the view's colour matrices are applied when present.
 * CustomImageView.captureWithOverlays then draws the card overlays on, producing a QR version and,
 * when saveWithoutQr is set, a version without QR. Unless cropToWidth is true, a without-QR image
 * gets the card's text and icon layouts scaled over it and goes through a_2.f before the callback
 * runs. The view then reloads its source, and load or crop failures go to reportError with code
 * 2142, without calling the callback.
 */
package app.crop

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.support.v4.media.a_2
import androidx.core.graphics.createBitmap
import app.jalnetec.state.DialogUtils
import app.jalnetec.util.WeldevikUtils
import app.simpleprint.PrintRequest
import app.dialog2.ImageUtils
import app.logging.Logger2
import com.elsadex.instaxsquarelink.model.PrintedImageData
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView
import com.yalantis.ucrop.callback.BitmapCropCallback
import java.io.File
import java.util.UUID

/**
 * cardView supplies both the overlay layout and the contentHolder width used for cropToWidth;
 * imageView supplies the colour matrices, the context and sourceUri.
 */
class CropPrintCallback(val cardView: WeldevikCardView, val limitWidth: Boolean, val imageView: CustomImageView, val saveWithoutQr: Boolean, val printRequest: PrintRequest) : BitmapCropCallback {
    // ucrop 2.2.0 (the served version) reports no crop offsets.
    override fun onBitmapCropped(
        resultUri: Uri,
        imageWidth: Int,
        imageHeight: Int,
    ) {

        // True only when limitWidth is set and the holder is wider than the crop, for example a
        // 1080-pixel holder and an 800-pixel crop. That branch passes the request's own paths
        // instead of the files built below.
        var cropToWidth = limitWidth && cardView.contentHolder.measuredWidth > imageWidth
        val croppedImg = resultUri.path?.let { DialogUtils.loadBitmap(it) }
        croppedImg?.let { srcBitmap ->

            val dstBitmap = Bitmap.createBitmap(
                srcBitmap.width,
                srcBitmap.height,
                srcBitmap.config ?: Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(dstBitmap)
            // Filling with white first makes transparent pixels of the crop come out white.
            canvas.drawColor(Color.WHITE)   // fill white
            canvas.drawBitmap(srcBitmap, 0f, 0f, null)

            // Once the source is recycled, later steps work from the saved file rather than from
            // croppedImg.
            croppedImg.recycle()

            Logger2.D("Dimension1 width= ${dstBitmap.width} height= ${dstBitmap.height}")

            var compressUriPath = ImageUtils.saveBitmap(
                dstBitmap,
                ImageUtils.getTempDir(imageView.context),
                "ucrop_temp"
            ).path

            dstBitmap.recycle()

            var pathWithoutQr: String? = null
            val hasColourFilter = imageView.baseColourMatrix != null || imageView.filterMatrix != null

            if (hasColourFilter) {
                // When color matrix adjustments are applied, use dedicated matrix handling
                val compresssBitmap = DialogUtils.loadBitmap(compressUriPath!!)!!
                // A Canvas can only draw into a mutable bitmap, hence the mutable ARGB_8888 copy.
                val dstBitmap124 = compresssBitmap.copy(Bitmap.Config.ARGB_8888, true)
                // When both matrices are set, the filter matrix is applied after the base one.
                // postConcat changes the ColorMatrix it is called on, which here is a copy of the
                // view's baseColourMatrix. When only one matrix is set, that one is used alone.
                var finalMatrix: ColorMatrix? = imageView.baseColourMatrix?.let { ColorMatrix(it) }
                finalMatrix?.let {
                    imageView.filterMatrix?.let { f -> it.postConcat(f) }
                    it
                } ?: run {
                    finalMatrix = imageView.filterMatrix
                }
                finalMatrix?.let { cm ->
                    val canvas = Canvas(dstBitmap124)
                    val paint = Paint().apply { colorFilter = ColorMatrixColorFilter(cm) }
                    canvas.drawBitmap(dstBitmap124, 0f, 0f, paint)
                    // The QR version goes through processBitmap before it is saved; the version
                    // saved without QR does not.
                    compressUriPath = ImageUtils.saveBitmap(
                        DialogUtils.processBitmap(
                            CustomImageView.captureWithOverlays(cardView, dstBitmap124, true)
                        ),
                        ImageUtils.getTempDir(imageView.context),
                        "ucrop_temp"
                    ).path
                    if (saveWithoutQr) {
                        pathWithoutQr = ImageUtils.saveBitmap(
                            CustomImageView.captureWithOverlays(cardView, dstBitmap124, false),
                            ImageUtils.getTempDir(imageView.context),
                            "ucrop_temp_wo_qr"
                        ).path
                    }
                }
            } else {
                // Default handler when no color matrix is applied
                val compresssBitmap = DialogUtils.loadBitmap(compressUriPath!!)!!
                // Same overlay steps as the colour branch, applied to the reloaded bitmap without
                // any filter.
                val finalBitmap = DialogUtils.processBitmap(
                    CustomImageView.captureWithOverlays(cardView, compresssBitmap, true)
                )
                compressUriPath = ImageUtils.saveBitmap(
                    finalBitmap,
                    ImageUtils.getTempDir(imageView.context),
                    "ucrop_temp"
                ).path
                if (saveWithoutQr) {
                    val withoutQrBitmap = CustomImageView.captureWithOverlays(cardView, compresssBitmap, false)
                    pathWithoutQr = ImageUtils.saveBitmap(
                        withoutQrBitmap,
                        ImageUtils.getTempDir(imageView.context),
                        "ucrop_temp_wo_qr"
                    ).path
                }
            }

            printRequest.let {
                var cb = it.callback
                val dashboardFragment = it.fragment
                val originalPrint = it.fromWeldevikCamera

                if (!cropToWidth) {
                    val uuid = UUID.randomUUID()
                    // Falls back to the overlaid QR file when no separate version without QR was
                    // saved.
                    var withOutQr = pathWithoutQr ?: compressUriPath!!

                    // The "src" folder in the external cache receives a_2.f output; if
                    // externalCacheDir is null, File resolves "src" on its own.
                    val cropUri = File(dashboardFragment.requireContext().externalCacheDir?.path, "src")
                    if (!cropUri.exists()) {
                        cropUri.mkdir()
                    }

                    // Load the compressed image without QR code
                    val qrDstBitmap70 = BitmapFactory.decodeFile(
                        a_2.f(withOutQr, 105, cropUri, 800, 800)
                    )!!
                    val overlayCardView = it.cardView
                    val captureLayout = overlayCardView.textContainerLayout
                    val capturedView = overlayCardView.fGIconsLayout
                    // The text and icon layouts are drawn at the same origin onto one bitmap sized
                    // by the text layout.
                    val captureEnhanced = createBitmap(captureLayout.measuredWidth, captureLayout.measuredHeight).apply {
                        val canvas = android.graphics.Canvas(this)
                        captureLayout.draw(canvas)            // Draw the text layout
                        capturedView.draw(canvas)             // Draw the icons layout
                    }
                    // Each axis is scaled separately to fit the decoded image, so the aspect ratio
                    // may change: an 800 by 800 image over a 400 by 200 capture gives factors of
                    // 2.0 and 4.0.
                    val scaledWidth70 = qrDstBitmap70.width.toFloat() / captureEnhanced.width
                    val scaledHeight70 = qrDstBitmap70.height.toFloat() / captureEnhanced.height
                    val matrix70 = Matrix()
                    matrix70.postScale(scaledWidth70, scaledHeight70)
                    val scaledQrBitmap70 = Bitmap.createBitmap(captureEnhanced, 0, 0, captureEnhanced.width, captureEnhanced.height, matrix70, false)
                    // Recycle the originals if they won't be used anymore
                    captureEnhanced.recycle()

                    // Overlay the bitmap
                    val finalBitmap70WithoutQr = qrDstBitmap70.config?.let { createBitmap(qrDstBitmap70.width, qrDstBitmap70.height, it) }
                        ?: createBitmap(qrDstBitmap70.width, qrDstBitmap70.height, Bitmap.Config.ARGB_8888)

                    val canvas70BitmapWithoutQr = android.graphics.Canvas(finalBitmap70WithoutQr)
                    // The decoded image is drawn first, with the scaled layouts on top.
                    canvas70BitmapWithoutQr.drawBitmap(qrDstBitmap70, Matrix(), null)
                    canvas70BitmapWithoutQr.drawBitmap(scaledQrBitmap70, 0f, 0f, null)
                    // Recycle the original bitmap if not needed
                    qrDstBitmap70.recycle()
                    scaledQrBitmap70.recycle()

                    // Saved as src_img_wo_qr and passed through a_2.f again; this result is the
                    // without-QR path in both callbacks of this branch.
                    val originalUri70WithoutQr = DialogUtils.saveBitmapAsUri(finalBitmap70WithoutQr, DialogUtils.getSaveDir(dashboardFragment.requireContext()), "src_img_wo_qr")
                    val withoutQr70 = a_2.f(originalUri70WithoutQr.path!!, 105, cropUri, 800, 800)


                    // For originalPrint, the QR file is passed through applyLut3dAndSave, and its
                    // own path is also sent as the fourth field.
                    if (originalPrint) {
                        val originalUri = dashboardFragment.applyLut3dAndSave(compressUriPath!!)
                        cb.invoke(PrintedImageData(originalUri, withoutQr70, originalPrint, compressUriPath))
                    } else {

                        // Define the path to the cache folder
                        val cropUri = File(dashboardFragment.context!!.externalCacheDir?.path, "ucrop_cmp")
                        // Ensure the cache folder exists
                        if (!cropUri.exists()) {
                            cropUri.mkdir() // Create the folder if it doesn't exist
                        }
                        // originalPrint is false here, so the call always gets 105; its output
                        // goes to a separate ucrop_cmp folder.
                        val compressedFilePath = a_2.f(compressUriPath, if (originalPrint) 60 else 105, cropUri, 800, 800)!!
                        cb.invoke(PrintedImageData(compressedFilePath, withoutQr70, originalPrint, null))
                    }

                } else {


                    // This branch sends the request's sourcePath and filteredPath, even though the
                    // files above were still written.
                    if (originalPrint) {
                        val originalUri = dashboardFragment.applyLut3dAndSave(it.sourcePath)
                        cb.invoke(PrintedImageData(originalUri, it.filteredPath, originalPrint, it.sourcePath))
                    } else {
                        cb.invoke(PrintedImageData(it.sourcePath, it.filteredPath, originalPrint, it.sourcePath))
                    }
                }

            }

            // The view reloads its source after the callback has run; a null sourceUri throws.
            val uri = imageView.sourceUri!!
            imageView.loadImage(uri, false)
            return
        }

        // Reached only when the path is null or the bitmap fails to load; the callback is never
        // invoked.
        val message = "bitmap loading " + resultUri.path + " returned null. on Crop error occurred."
        WeldevikUtils.reportError(2142, "Error on Ucrop cropping image in simple print error: " + message)
    }

    /**
     * Uses the localized message, or a fixed text when that message is null.
     */
    override fun onCropFailure(t: Throwable) {
        WeldevikUtils.reportError(2142, "Error on Ucrop cropping image in simple print error: " + (t.localizedMessage ?: "On CropFailure Occurred"))
    }
}
