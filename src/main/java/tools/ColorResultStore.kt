package tools

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.media.ImageReader
import app.tools.ImageCallback
import jp.co.elsadex.fontgenic.fragments.CameraPreviewFragment
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

/**
 * Image readers of the icon creator's camera. Kind 0 turns each YUV preview frame into an upright
 * RGBA Mat for the host's onMat (which releases it); kind 1 turns the captured JPEG into an upright
 * bitmap for the host's onBitmap.
 */
class ColorResultStore(private val fragment: CameraPreviewFragment, private val kind: Int) : ImageReader.OnImageAvailableListener {

    override fun onImageAvailable(reader: ImageReader) {
        val image = reader.acquireLatestImage() ?: return
        val callback = fragment.callback as ImageCallback?
        try {
            when (kind) {
                0 -> {
                    if (image.format != ImageFormat.YUV_420_888) return
                    val width = image.width
                    val height = image.height
                    // Packs the planes as NV21: all of Y, then V and U interleaved.
                    val nv21 = ByteArray(width * height * 3 / 2)
                    val y = image.planes[0]
                    for (row in 0 until height) {
                        y.buffer.position(row * y.rowStride)
                        y.buffer.get(nv21, row * width, width)
                    }
                    val u = image.planes[1]
                    val v = image.planes[2]
                    var out = width * height
                    for (row in 0 until height / 2) {
                        for (col in 0 until width / 2) {
                            nv21[out++] = v.buffer.get(row * v.rowStride + col * v.pixelStride)
                            nv21[out++] = u.buffer.get(row * u.rowStride + col * u.pixelStride)
                        }
                    }
                    val yuv = Mat(height * 3 / 2, width, CvType.CV_8UC1)
                    yuv.put(0, 0, nv21)
                    val rgba = Mat()
                    Imgproc.cvtColor(yuv, rgba, Imgproc.COLOR_YUV2RGBA_NV21)
                    yuv.release()
                    rotate(rgba)
                    callback?.onMat(rgba)
                }
                1 -> {
                    val buffer = image.planes[0].buffer
                    val bytes = ByteArray(buffer.remaining())
                    buffer.get(bytes)
                    val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return
                    val matrix = Matrix()
                    matrix.postRotate(fragment.sensorOrientation.toFloat())
                    // The front camera's picture is mirrored so it matches its preview.
                    if (fragment.useFrontCamera) matrix.postScale(-1f, 1f)
                    val upright = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
                    callback?.onBitmap(upright.copy(Bitmap.Config.ARGB_8888, true))
                }
            }
        } catch (e: Exception) {
            callback?.onException(e)
        } finally {
            image.close()
        }
    }

    /** Turns [mat] by the sensor orientation, so its rows run down the portrait screen. */
    private fun rotate(mat: Mat) {
        when (fragment.sensorOrientation) {
            90 -> Core.rotate(mat, mat, Core.ROTATE_90_CLOCKWISE)
            180 -> Core.rotate(mat, mat, Core.ROTATE_180)
            270 -> Core.rotate(mat, mat, Core.ROTATE_90_COUNTERCLOCKWISE)
        }
    }
}
