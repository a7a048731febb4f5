/*
 * Applies a target aspect ratio to a crop view, or shows a dialog, depending on which constructor
 * built the task. The Boolean-first constructor stores the image view, width, height and fragment
 * in `first` to `fourth` and the Boolean in `flag`. The Context-first constructor keeps its values
 * in order and uses `flag` to choose a yes/cancel dialog.
 */
package app.collage

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import app.jalnetec.state.DialogUtils
import app.crop.DispatchRunnable
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView

class CropAspectTask private constructor(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val flag: Boolean,
) : Runnable {

    constructor(first: Context, second: TextView, third: String, fourth: String, flag: Boolean) : this(
        1,
        first,
        second,
        third,
        fourth,
        flag,
    )

    constructor(cont: Boolean, imageView: CustomImageView, w: Int?, h: Int?, canvasView: CollagePrintFragment) : this(
        0,
        imageView,
        w,
        h,
        canvasView,
        cont,
    )

    override fun run() {
        when (kind) {
            0 -> {
                val bitmapImage = first as CustomImageView
                val w = second as Int?
                val h = third as Int?
                if (flag) {
                    // With `flag` set, the crop view animates its fit over 100 ms, and a
                    // `DispatchRunnable` follows 200 ms later even when no ratio is applied.
                    val cropView = bitmapImage.cropView
                    cropView?.cropImageView?.setImageToWrapCropBoundsAnimDuration(100L)
                    // Both sizes must be present; if either is null, only the animation duration
                    // and the delayed runnable apply.
                    if (w != null && h != null) {
                        // The ratio is width over height: 4 and 3 give about 1.333. A height of 0
                        // gives an infinite float, not an exception.
                        val cropRatio = w.toFloat() / h.toFloat()
                        bitmapImage.cropView?.cropImageView?.targetAspectRatio = cropRatio
                        // Bounds are refit only when the view already has a source image.
                        if (bitmapImage.sourceUri != null) {
                            bitmapImage.wrapCropBounds(false)
                        }
                    }
                    val handler: Handler = Handler(Looper.getMainLooper())
                    val runnable = DispatchRunnable(
                        cropView,
                        2,
                        fourth as CollagePrintFragment,
                        bitmapImage,
                    )
                    handler.postDelayed(runnable, 200L)
                } else {
                    // Without `flag`, a null width or height throws at `!!`.
                    val cropRatio = w!!.toFloat() / h!!.toFloat()
                    bitmapImage.cropView?.cropImageView?.targetAspectRatio = cropRatio
                    if (bitmapImage.sourceUri != null) {
                        bitmapImage.wrapCropBounds(false)
                    }
                }
            }

            else -> {
                // The dialog callbacks are read from `DialogUtils` when the task runs, not when it
                // is built.
                val w = DialogUtils.callbacks
                val h = fourth as String
                DialogUtils.showDialog(
                    context = first as Context,
                    reason = second as TextView,
                    message = third as String,
                    tag = h,
                    isYesCancelDialog = flag,
                    callbacks = w,
                )
            }
        }
    }
}
