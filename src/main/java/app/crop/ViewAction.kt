package app.crop

import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView

/**
 * Delayed steps of a CustomImageView's image load, picked by [kind]:
 * 0 - shortly after a new image was set in the crop view: the image is fitted to the crop bounds;
 * 1 - once the crop view has faded in: the current scale becomes the zoom baseline (progress 0);
 * 2 - after the load settled: the rotation and zoom progress are reported to the view's listener.
 */
class ViewAction(private val imageView: CustomImageView, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> imageView.wrapCropBounds(false)
            1 -> {
                if (imageView.initialScale == null) {
                    imageView.initialScale = imageView.cropView?.cropImageView?.currentScale ?: 1f
                }
            }
            else -> {
                imageView.getCurrentRotation()
                imageView.getCurrentScaling()
            }
        }
    }
}
